/*
 * Drives a 27-slot chest screen backed by an auto-sell block entity, plus the player's 36
 * inventory slots, and syncs 11 integer values to the client: an automatic flag, a sale quantity,
 * and three money amounts (total, last sale, balance) each split into three 15-bit parts. On the
 * server, broadcastChanges refreshes those values from the entity before the base class sends
 * them. Button 0 sells and button 1 toggles automatic mode. The client-side constructor has no
 * entity, so slot locks and the extra access checks stay off there.
 */
package dev.sybevex.minecraft.chest;

import dev.sybevex.minecraft.I18n;
import dev.sybevex.minecraft.SharedContent;
import dev.sybevex.minecraft.ShopRuntime;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class AutoSellMenu extends AbstractContainerMenu {
    private final Container chest;
    private final AutoSellBlockEntity entity;
    private final ContainerData data;

    public AutoSellMenu(int id, Inventory inventory) {
        // Client-side form: an empty 27-slot container and a null entity, so every
        // entity-dependent check passes through.
        this(id, inventory, new SimpleContainer(27), new SimpleContainerData(11), null);
    }

    public AutoSellMenu(int id, Inventory inventory, AutoSellBlockEntity entity) {
        this(id, inventory, entity, new SimpleContainerData(11), entity);
        // Runs after the shared constructor has built the slots; it pairs with the stopOpen call
        // in removed.
        entity.startOpen(inventory.player);
    }

    private AutoSellMenu(int id, Inventory inventory, Container container, ContainerData data, AutoSellBlockEntity entity) {
        super(SharedContent.CHEST_MENU.get(), id);
        chest = container;
        this.entity = entity;
        this.data = data;
        checkContainerSize(container, 27);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Chest slots take indices 0 to 26. While the entity exists but is locked, no item
                // can be placed into or taken from them.
                addSlot(new Slot(container, column + row * 9, 8 + column * 18, 34 + row * 18) {
                    @Override public boolean mayPlace(ItemStack stack) {
                        return (entity == null || entity.unlocked()) && super.mayPlace(stack);
                    }
                    @Override public boolean mayPickup(Player player) {
                        return (entity == null || entity.unlocked()) && super.mayPickup(player);
                    }
                });
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Menu indices 27 to 53 map to player inventory indices 9 to 35, the main grid.
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 150 + row * 18));
            }
        }
        // Menu indices 54 to 62 are the hotbar, player inventory indices 0 to 8.
        for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column, 8 + column * 18, 208));
        addDataSlots(data);
    }

    public boolean belongsTo(AutoSellBlockEntity other) { return entity == other; }
    public boolean automatic() { return data.get(0) != 0; }
    public int quantity() { return data.get(1); }
    public long total() { return readMoney(2); }
    public long lastSale() { return readMoney(5); }
    public long balance() { return readMoney(8); }

    /**
     * Rebuilds a value of up to 45 bits from three consecutive data parts, lowest part first; for
     * example, parts 1, 2, 0 give 1 + (2 << 15) = 65537.
     */
    private long readMoney(int first) {
        return (data.get(first) & 0x7FFFL)
                | ((data.get(first + 1) & 0x7FFFL) << 15)
                | ((data.get(first + 2) & 0x7FFFL) << 30);
    }

    private void money(int first, long value) {
        // Stores bits 0 to 44 of value as three 15-bit parts, the reverse of readMoney; higher
        // bits are not kept.
        for (int i = 0; i < 3; i++) data.set(first + i, (int) ((value >>> (15 * i)) & 0x7FFF));
    }

    @Override public void broadcastChanges() {
        if (entity != null) {
            try {
                entity.reconcile();
                data.set(0, entity.automatic() ? 1 : 0);
                data.set(1, entity.saleQuantity());
                money(2, entity.saleValue());
                money(5, entity.lastSale());
                if (entity.getLevel() != null && entity.getLevel().getServer() != null) {
                    // Takes the balance of the first player inventory found among the slots, which
                    // is the viewing player's.
                    for (Slot slot : slots) {
                        if (slot.container instanceof Inventory inventory) {
                            money(8, ShopRuntime.get(entity.getLevel().getServer()).economy().balance(inventory.player.getUUID()));
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
                // On any failure, quantity and total read as zero, while the flag, last sale and
                // balance keep their previous values.
                data.set(1, 0);
                money(2, 0);
            }
        }
        // Must come after the writes above so the new values go out in this same pass.
        super.broadcastChanges();
    }

    @Override public boolean clickMenuButton(Player player, int id) {
        // Only a server player whose currently open menu is this one, on an entity-backed menu,
        // can press buttons.
        if (entity == null || !(player instanceof ServerPlayer server) || player.containerMenu != this || !stillValid(player)) {
            return false;
        }
        try {
            if (id == 0) entity.sell(server);
            else if (id == 1) entity.toggle(server);
            else return false;
            // Pushes the new state immediately instead of waiting for the next tick.
            broadcastChanges();
            return true;
        } catch (Exception e) {
            server.sendSystemMessage(I18n.error(server, e));
            return false;
        }
    }

    @Override public ItemStack quickMoveStack(Player player, int index) {
        if (!stillValid(player) || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot source = slots.get(index);
        if (!source.hasItem() || !source.mayPickup(player)) return ItemStack.EMPTY;
        ItemStack stack = source.getItem();
        ItemStack before = stack.copy();
        // Shift-click sends chest items into the player slots, filling from the end (hotbar
        // first), and sends player items into the chest.
        boolean moved = index < 27 ? moveItemStackTo(stack, 27, slots.size(), true)
                : moveItemStackTo(stack, 0, 27, false);
        if (!moved) return ItemStack.EMPTY;
        // setByPlayer clears a slot that has been fully emptied; a partial move only marks the
        // slot as changed.
        if (stack.isEmpty()) source.setByPlayer(ItemStack.EMPTY); else source.setChanged();
        source.onTake(player, stack);
        return before;
    }

    @Override public boolean stillValid(Player player) {
        // With an entity, dead, creative and spectator players also lose access.
        return chest.stillValid(player) && (entity == null || player.isAlive() && !player.isCreative() && !player.isSpectator());
    }

    @Override public void clicked(int slot, int button, ContainerInput input, Player player) {
        // Any click from a player who no longer passes stillValid is dropped.
        if (stillValid(player)) {
            super.clicked(slot, button, input, player);
        }
    }

    @Override public void removed(Player player) {
        super.removed(player);
        chest.stopOpen(player);
    }
}
