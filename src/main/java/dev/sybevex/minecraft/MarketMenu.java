/*
 * Server-side six-row chest menu that shows auction listings, 45 per page, with a bottom row of
 * nine controls. refresh rebuilds the display and the slot-to-listing map from MarketRuntime,
 * clamps the page and records the view. clicked acts on plain left-clicks: it cancels the player's
 * own listing, opens the buy menu for others, or handles a control, then refreshes and resends the
 * state while the menu is still open. Shift-click and pick-all are disabled, and the sybevex.use
 * permission is checked on every click and validity check.
 */
package dev.sybevex.minecraft;

import dev.sybevex.core.Money;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public final class MarketMenu extends ChestMenu {
    private final MarketRuntime market;
    private final ServerPlayer owner;
    private final SimpleContainer display;
    /**
     * mine and page change on clicks and are re-clamped by every refresh.
     */
    private boolean mine;
    private int page;
    /**
     * Maps display slots 0-44 to listing ids for the current page. It is rebuilt on each refresh,
     * so clicks resolve against what was last shown.
     */
    private final Map<Integer, UUID> shown = new HashMap<>();

    public MarketMenu(
        int id,
        Inventory inventory,
        MarketRuntime market,
        boolean mine,
        int page
    ) {
        // 54 slots fill the 9x6 layout: 45 listing slots and 9 controls.
        this(id, inventory, market, mine, page, new SimpleContainer(54));
    }

    private MarketMenu(
        int id,
        Inventory inventory,
        MarketRuntime market,
        boolean mine,
        int page,
        SimpleContainer display
    ) {
        super(MenuType.GENERIC_9x6, id, inventory, display, 6);
        this.market = market;
        // Assumes the menu is only built on the server for a ServerPlayer; otherwise the cast
        // throws.
        this.owner = (ServerPlayer) inventory.player;
        this.mine = mine;
        this.page = page;
        this.display = display;
        refresh();
    }

    private Component text(String key, Object... args) {
        return I18n.component(owner, key, args);
    }

    private ItemStack icon(Item item, String title, Object... args) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, text(title, args));
        return stack;
    }

    private void refresh() {
        display.clearContent();
        shown.clear();
        var listings = market.listings(owner.getUUID(), mine);
        // Ceiling division with a minimum of one page: 0 or 45 listings give 1 page, and 46 give
        // 2.
        int pages = Math.max(1, (listings.size() + 44) / 45);
        // Absorbs unbounded page changes from clicks: page -1 becomes 0, and page 2 with 2 pages
        // becomes 1.
        page = Math.max(0, Math.min(page, pages - 1));
        market.shop().rememberMarket(owner, mine, page);
        // Page 1 with 50 listings shows indices 45-49 in slots 0-4.
        for (int slot = 0; slot < 45 && page * 45 + slot < listings.size(); slot++) {
            var listing = listings.get(page * 45 + slot);
            // The id is stored before decoding, so a slot that falls back to a barrier still
            // routes clicks to its listing.
            shown.put(slot, listing.id());
            try {
                ItemStack stack = market.decode(listing.stack(), listing.item());
                // The shown count is capped at the max stack size. The lore still states the full
                // quantity.
                stack.setCount(Math.min(stack.getMaxStackSize(), listing.quantity()));
                stack.set(DataComponents.LORE, new ItemLore(List.of(
                    text("Vendedor: %s", listing.sellerName()),
                    text("Precio por unidad: %s", Money.format(listing.price())),
                    text("Disponibles: %s", listing.quantity()),
                    market.recommendation(owner, listing.item()),
                    text(listing.seller().equals(owner.getUUID())
                        ? "Tu anuncio: clic para retirar a Entregas."
                        : "Clic: elegir cantidad y confirmar compra."))));
                display.setItem(slot, stack);
            } catch (Exception unavailable) {
                display.setItem(slot, icon(Items.BARRIER, "Item no disponible para comerciar."));
            }
        }
        // Slots 45-53 are the controls. Slot 52 has no case in clicked; clicking it works only
        // because the finally block refreshes.
        display.setItem(45, icon(Items.ARROW, "Pagina anterior"));
        display.setItem(46, icon(Items.CHEST, mine
            ? "Ver todos los anuncios" : "Mis anuncios"));
        display.setItem(47, icon(Items.PAPER, "Pagina %s/%s", page + 1, pages));
        display.setItem(48, icon(Items.EMERALD, "Vender el item de mi mano"));
        display.setItem(49, icon(Items.GOLD_INGOT, "Saldo: %s",
            Money.format(market.store().balance(owner.getUUID()))));
        display.setItem(50, icon(Items.HOPPER, "Entregas: %s | clic para recoger",
            market.parcels(owner.getUUID()).size()));
        display.setItem(51, icon(Items.ARROW, "Pagina siguiente"));
        display.setItem(52, icon(Items.COMPASS, "Actualizar anuncios"));
        display.setItem(53, icon(Items.BARRIER, "Cerrar"));
    }

    @Override
    public void clicked(int slot, int button, ContainerInput type, Player player) {
        // This return happens before the try, so foreign or stale clicks trigger no refresh.
        if (player != owner || owner.containerMenu != this) return;
        try {
            market.shop().thread();
            // Permission is checked on every click, before the click type is filtered.
            if (!market.shop().allowed(owner.createCommandSourceStack(), "sybevex.use"))
                throw new IllegalArgumentException("Sin permiso.");
            // Any other click type returns inside the try, so the finally block still refreshes
            // and resends the full state to the client.
            if (type != ContainerInput.PICKUP || button != 0) return;
            if (shown.containsKey(slot)) {
                UUID id = shown.get(slot);
                // Clicking your own listing cancels it and, per its lore, moves it to parcels.
                // Clicking another seller's listing opens the buy menu.
                if (market.listing(id).seller().equals(owner.getUUID())) market.cancel(owner, id);
                else OrderMenu.openMarketBuy(owner, market, id);
            } else switch (slot) {
                // Page changes are unbounded here and are clamped by refresh.
                case 45 -> page--;
                case 46 -> {
                    mine = !mine;
                    page = 0;
                }
                // Opening another menu replaces containerMenu, so the finally block skips
                // refreshing this one.
                case 48 -> MarketPriceMenu.open(owner, market);
                case 50 -> market.claimNext(owner);
                case 51 -> page++;
                case 53 -> owner.closeContainer();
            }
        } catch (Exception exception) {
            owner.sendSystemMessage(I18n.error(owner, exception));
            if (exception instanceof IOException)
                ShopRuntime.LOG.error("Error menu AH", exception);
        } finally {
            // Refreshes only while this menu is still open. After closing, or after another menu
            // opens, this one is left alone.
            if (owner.containerMenu == this) {
                refresh();
                broadcastFullState();
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // Shift-click moves nothing into or out of the display.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return false;
    }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        if (player != owner || owner.containerMenu != this || !stillValid(player)) return false;
        // Button 100 returns to the shop catalog. Button 101 resets the remembered shop view and
        // opens the shop at page 0. Any other button goes to MenuAction.
        if (button == 100) {
            market.shop().returnToCatalog(owner);
            return true;
        }
        if (button == 101) {
            market.shop().rememberView(owner, false, "", "", 0, false);
            market.shop().open(owner, false, "", "", 0);
            return true;
        }
        return MenuAction.click(this, player, button);
    }

    /**
     * The permission is re-checked here as well, so losing sybevex.use makes the menu invalid on
     * the server's next validity check.
     */
    @Override public boolean stillValid(Player player) {
        return player == owner
            && player.isAlive()
            && market.shop().allowed(owner.createCommandSourceStack(), "sybevex.use");
    }
}
