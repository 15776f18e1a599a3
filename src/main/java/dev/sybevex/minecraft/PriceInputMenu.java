/*
 * Lets an administrator set one product's buy or sell price by typing it into the rename field of
 * a server-side anvil screen. The constructor checks admin rights and fills the draft with the
 * current price, never below 1. Every text change reruns updateResult, which parses the draft,
 * rejects zero, lets the product validate the price and shows either a save emerald or a barrier.
 * Clicking the result passes the price to shop.configure and returns to the product editor, using
 * the search, mod and page it was opened with.
 */
package dev.sybevex.minecraft;

import dev.sybevex.core.Money;

import java.io.IOException;
import java.util.Arrays;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/** El administrador nunca mueve ítems entre inventario y menú. */
public final class PriceInputMenu extends ShopAnvilMenu {
    private final ShopRuntime shop;
    private final ServerPlayer owner;
    private final String id;
    /**
     * search, mod and page are only carried along so every exit reopens the product editor in the
     * same view.
     */
    private final String search;
    private final String mod;
    private final boolean buying;
    private final int page;
    /**
     * The raw rename text, parsed by Money.parse on each update.
     */
    private String draft;
    /**
     * Price accepted by the last update, or null if the draft was rejected; saving acts only when
     * it is non-null.
     */
    private Long validPrice;
    private boolean closed;

    public PriceInputMenu(int syncId, Inventory inventory, ShopRuntime shop,
                          String productId, boolean buying, String search, String mod, int page) {
        super(syncId, inventory, ContainerLevelAccess.NULL);
        this.shop = shop;
        this.owner = (ServerPlayer) inventory.player;
        this.id = productId;
        this.buying = buying;
        this.search = search;
        this.mod = mod;
        this.page = page;
        // Non-admins fail here, before any product is read or any slot is filled.
        shop.requireAdmin(owner.createCommandSourceStack());
        long current = buying ? shop.store.product(productId).buy() : shop.store.product(productId).sell();
        // A stored price of zero or less is shown as 1 (in Money's units) so the first draft is
        // not rejected by the zero check.
        this.draft = Money.format(Math.max(1L, current));
        inputSlots.setItem(0, token(Items.PAPER, draft,
                "Escribe el precio en el campo superior.",
                "Ejemplo: 12.50 | Sin coste de experiencia"));
        // Slot 1 is a cancel token; it saves nothing.
        inputSlots.setItem(1, token(Items.ARROW, "Cancelar / volver",
                "Clic para volver sin guardar."));
        createResult();
    }

    private Component text(String spanish, Object... args) { return I18n.component(owner, spanish, args); }

    private ItemStack token(Item item, String title, String... lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, text(title));
        stack.set(DataComponents.LORE, new ItemLore(
                Arrays.stream(lore).map(line -> text(line)).toList()));
        return stack;
    }

    @Override
    protected void updateResult() {
        // Skips runs before shop and draft are assigned, and any run after the menu has closed.
        if (shop == null || draft == null || closed) return;
        validPrice = null;
        try {
            long value = Money.parse(draft);
            // Zero is rejected here; other bad text is expected to fail in Money.parse with an
            // IllegalArgumentException.
            if (value == 0) throw new IllegalArgumentException("El precio debe ser mayor que cero.");
            // The result of this call is unused; it runs only so the product's own checks on the
            // new price can reject it.
            shop.store.product(id).price(buying, value);
            validPrice = value;
            // The lore says whether the price is per unit (buying) or per sale lot, with the lot
            // size.
            resultSlots.setItem(0, token(Items.EMERALD,
                    text("Guardar %s", Money.format(value)).getString(), id,
                    buying ? "Precio de compra por unidad"
                            : text("Precio de venta por lote de %s unidades", shop.store.product(id).sellLot()).getString(),
                    "Clic izquierdo para confirmar. No consume XP."));
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is turned into a barrier; its message is shown as the
            // reason.
            resultSlots.setItem(0, token(Items.BARRIER, "Precio invalido", e.getMessage()));
        }
    }

    @Override
    public boolean setItemName(String value) {
        // Ignores text unless this is still the owner's open menu.
        if (closed || owner.containerMenu != this) return false;
        shop.thread();
        if (!shop.allowed(owner.createCommandSourceStack(), "sybevex.admin")) return false;
        // Input longer than 32 characters is replaced by an empty draft instead of being cut
        // short.
        draft = value == null || value.length() > 32 ? "" : value;
        createResult();
        broadcastFullState();
        return true;
    }

    @Override
    public void clicked(int slot, int button, ContainerInput type, Player player) {
        // Only the owner acts, and only while this menu is open and not closed.
        if (player != owner || owner.containerMenu != this || closed) return;
        try {
            shop.thread();
            // Admin rights are checked again on every click, because they may have been removed
            // since the menu opened.
            shop.requireAdmin(owner.createCommandSourceStack());
            // Only plain left-click pickups act; everything else is ignored.
            if (type != ContainerInput.PICKUP || button != 0) return;
            if (slot == 1) {
                closed = true;
                shop.openProductEditor(owner, id, search, mod, page);
                return;
            }
            if (slot != 2) return;
            // Re-parses the current draft so the saved price is the one shown right now.
            createResult();
            if (validPrice != null) {
                // The price is checked by product.price again and then stored through configure
                // with the owner's command source.
                shop.configure(owner.createCommandSourceStack(), id,
                        shop.store.product(id).price(buying, validPrice));
                owner.sendSystemMessage(text("Precio guardado: %s", Money.format(validPrice)));
                // Closed before reopening the editor, so later callbacks from this menu do
                // nothing.
                closed = true;
                shop.openProductEditor(owner, id, search, mod, page);
            }
        } catch (Exception e) {
            // Any failure, including lost admin rights or a storage error, is reported to the
            // owner; only IOExceptions are also logged.
            owner.sendSystemMessage(I18n.error(owner, e));
            if (e instanceof IOException) ShopRuntime.LOG.error("No se pudo guardar precio", e);
            createResult();
        } finally {
            if (owner.containerMenu == this) broadcastFullState();
        }
    }

    /**
     * All slots hold display tokens, so taking, shift-moving and collecting items are disabled.
     */
    @Override protected boolean mayPickup(Player player, boolean hasItem) { return false; }
    @Override protected void onTake(Player player, ItemStack stack) { }
    @Override public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }
    @Override public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return false; }
    @Override
    public boolean clickMenuButton(Player player, int button) {
        if (player != owner || owner.containerMenu != this || closed || !stillValid(player)) return false;
        // Button 100 returns to the product editor without saving; button 101 clears the
        // remembered view and opens the shop root.
        if (button == 100) { shop.openProductEditor(owner, id, search, mod, page); return true; }
        if (button == 101) {
            shop.rememberView(owner, false, "", "", 0, false);
            shop.open(owner, false, "", "", 0);
            return true;
        }
        return MenuAction.click(this, player, button);
    }
    /**
     * Requires the owner to be alive and still hold the admin permission.
     */
    @Override public boolean stillValid(Player player) {
        return player == owner && player.isAlive() && shop.allowed(owner.createCommandSourceStack(), "sybevex.admin");
    }

    /**
     * Clears the token slots and the carried stack on close so no display item reaches the player.
     */
    @Override public void removed(Player player) {
        closed = true;
        inputSlots.clearContent(); resultSlots.clearContent(); setCarried(ItemStack.EMPTY);
    }
}
