// Stand-in for Minecraft's AbstractContainerMenu: slots, carried stack, clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private List<ItemStack> remoteSlots = List.of();

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected static void checkContainerSize(Container container, int minimum) {
        if (container.getContainerSize() < minimum)
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minimum);
    }

    public MenuType<?> getType() { return menuType; }
    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) { dataSlots.add(data); }

    public abstract boolean stillValid(Player player);
    public abstract ItemStack quickMoveStack(Player player, int index);
    public boolean clickMenuButton(Player player, int id) { return false; }
    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) { return true; }
    /**
     * Does nothing here; Minecraft sends changed slots, the carried stack and data values to the
     * client.
     */
    public void broadcastChanges() {}
    /** Sends every slot to the client: here a copy of each stack, the client's view of the menu. */
    public void broadcastFullState() { remoteSlots = slots.stream().map(slot -> slot.getItem().copy()).toList(); }

    public void removed(Player player) {
        // The carried stack always goes back into the inventory here; Minecraft drops it instead
        // when the player is dead or has disconnected.
        if (carried.isEmpty()) return;
        player.getInventory().placeItemBackInInventory(carried);
        carried = ItemStack.EMPTY;
    }

    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Only quick-move and pickup clicks do anything; other inputs are ignored, whereas
        // Minecraft also handles swaps, throws, drags, cloning and pick-all.
        if (input == ContainerInput.QUICK_MOVE) {
            if (slotId < 0 || slotId >= slots.size() || !slots.get(slotId).mayPickup(player)) return;
            // Stops after at most 64 moves; Minecraft repeats until a move gives nothing or the
            // slot's item changes.
            for (int guard = 0; guard < 64; guard++) {
                ItemStack moved = quickMoveStack(player, slotId);
                if (moved.isEmpty() || !ItemStack.isSameItem(slots.get(slotId).getItem(), moved)) break;
            }
        } else if (input == ContainerInput.PICKUP) {
            if (slotId == -999) {
                if (!carried.isEmpty()) player.drop(button == 0 ? carried : carried.split(1));
                if (button == 0) carried = ItemStack.EMPTY;
            } else if (slotId >= 0 && slotId < slots.size()) {
                pickup(slots.get(slotId), button, player);
            }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried))
                slot.setByPlayer(carried.split(Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried))));
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                carried = slot.remove(button == 0 ? stack.getCount() : (stack.getCount() + 1) / 2);
                slot.onTake(player, carried);
            } else if (ItemStack.isSameItemSameComponents(stack, carried)) {
                boolean place = slot.mayPlace(carried);
                ItemStack from = place ? carried : stack;
                ItemStack to = place ? stack : carried;
                int room = (place ? slot.getMaxStackSize(carried) : carried.getMaxStackSize()) - to.getCount();
                int moved = Math.min(room, place && button == 1 ? 1 : from.getCount());
                if (moved > 0) {
                    to.grow(moved);
                    from.shrink(moved);
                    if (!place) slot.onTake(player, carried);
                }
            } else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.setByPlayer(carried);
                carried = stack;
            }
        }
        slot.setChanged();
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < end - start && !stack.isEmpty(); i++) {
                Slot slot = slots.get(reverse ? end - 1 - i : start + i);
                ItemStack current = slot.getItem();
                if (pass == 0 && !current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack)) {
                    int count = Math.min(stack.getCount(), slot.getMaxStackSize(current) - current.getCount());
                    if (count > 0) {
                        current.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && current.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Vanilla shift-click between this menu's own slots [0, own) and the player's slots after them. */
    protected ItemStack moveBetween(Player player, int index, int own) {
        Slot slot = index >= 0 && index < slots.size() ? slots.get(index) : null;
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        if (!(index < own ? moveItemStackTo(stack, own, slots.size(), true) : moveItemStackTo(stack, 0, own, false)))
            return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stack);
        return before;
    }

    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(inventory, column + row * 9 + 9, left + column * 18, top + row * 18));
        for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column, left + column * 18, top + 58));
    }
}
