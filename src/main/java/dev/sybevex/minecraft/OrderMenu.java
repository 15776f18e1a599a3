/*
 * Runs a server-side anvil screen where a player types a quantity for a shop buy or sell, an
 * auction-house purchase or an auction post, then confirms it. The rename text is held in draft.
 * Both setItemName and preset clicks on slot 1 change it and call createResult, which runs
 * updateResult to check quantity, price and inventory room. That check puts either a confirm
 * emerald or a barrier in the result slot. Clicking the result re-runs the check and, only when
 * valid is set, dispatches by kind to the shop or market before navigating away.
 */
package dev.sybevex.minecraft;

import dev.sybevex.core.InventoryPlan;
import dev.sybevex.core.Market;
import dev.sybevex.core.Money;
import dev.sybevex.core.Product;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/** Cantidades en un anvil real; comprar valida espacio y vender valida inventario antes de tocar ítems. */
public final class OrderMenu extends ShopAnvilMenu {
    /**
     * SHOP_BUY and SHOP_SELL trade through the shop with a Product quote; AH_BUY and AH_POST use a
     * listing or the post price in unitPrice and leave quote null.
     */
    public enum Kind { SHOP_BUY, SHOP_SELL, AH_BUY, AH_POST }
    /**
     * Labels for preset indexes 0 to 4; preset -1 means the player typed a custom quantity.
     */
    private static final String[] PRESETS = {"1 unidad", "64 unidades", "Mitad del inventario", "Inventario completo", "Todos los items"};

    private final ShopRuntime shop;
    private final ServerPlayer owner;
    private final Kind kind;
    private final ItemStack prototype;
    private final String item;
    private final UUID listing;
    private final long unitPrice;
    /**
     * Null for the market kinds. After a failed order it is reloaded from the shop so the next
     * attempt uses the current price.
     */
    private Product quote;
    /**
     * Shop generation read together with the quote; shop.trade receives both, and both are
     * refreshed together after a failure.
     */
    private long generation;
    private String draft = "1";
    private int preset;
    /**
     * Quantity accepted by the last updateResult, or null when the draft failed any check;
     * confirming does nothing while it is null.
     */
    private Integer valid;
    /**
     * Set once an order is placed or the menu is removed, so later text, click and result updates
     * are ignored.
     */
    private boolean closed;

    public static void openShop(ServerPlayer player, ShopRuntime shop, String item, boolean buy, Product quote) {
        open(player, shop, buy ? Kind.SHOP_BUY : Kind.SHOP_SELL,
                new ItemStack(shop.item(item)), item, null, 0L, quote);
    }

    /**
     * The prototype is decoded from the listing's stored stack, and the unit price is fixed at the
     * listing price when the menu opens.
     */
    public static void openMarketBuy(ServerPlayer player, MarketRuntime market, UUID id) {
        Market.Listing listing = market.listing(id);
        open(player, market.shop(), Kind.AH_BUY,
                market.decode(listing.stack(), listing.item()), listing.item(), id, listing.price(), null);
    }

    public static void openPost(ServerPlayer player, MarketRuntime market, ItemStack prototype, long price) {
        // The item id for a post comes from the registry key of the offered stack's item.
        String item = BuiltInRegistries.ITEM.getKey(prototype.getItem()).toString();
        open(player, market.shop(), Kind.AH_POST, prototype, item, null, price, null);
    }

    private static void open(ServerPlayer player, ShopRuntime shop, Kind kind, ItemStack prototype,
                             String item, UUID listing, long price, Product quote) {
        shop.thread();
        // The window title is "Comprar" for both buy kinds and "Vender" for selling and posting.
        player.openMenu(new SimpleMenuProvider((id, inv, who) -> new OrderMenu(
                id, inv, shop, kind, prototype, item, listing, price, quote),
                I18n.component(player, kind == Kind.SHOP_BUY || kind == Kind.AH_BUY
                        ? "SybeVex | Comprar" : "SybeVex | Vender")));
    }

    public OrderMenu(int id, Inventory inv, ShopRuntime shop, Kind kind, ItemStack prototype,
                     String item, UUID listing, long price, Product quote) {
        super(id, inv, ContainerLevelAccess.NULL);
        this.shop = shop; this.owner = (ServerPlayer) inv.player; this.kind = kind;
        // A one-item copy is kept, so later changes to the caller's stack do not affect the
        // template used for matching and posting.
        this.prototype = prototype.copyWithCount(1); this.item = item; this.listing = listing;
        this.unitPrice = price; this.quote = quote; this.generation = shop.generation();
        // Selling starts at one sale lot instead of 1, so the first draft is already a whole lot;
        // this reads quote, which openShop supplies for this kind.
        if (kind == Kind.SHOP_SELL) this.draft = Integer.toString(quote.sellLot());
        // Slot 0 carries the draft as its name; slot 1 is the preset book; slot 2 is the result
        // built by createResult.
        inputSlots.setItem(0, token(Items.PAPER, draft, "Escribe la cantidad arriba. Confirma con el resultado."));
        updatePreset();
        createResult();
    }

    private Component text(String key, Object... args) { return I18n.component(owner, key, args); }

    /**
     * Builds a display-only item whose name and lore lines are translated for the owner.
     */
    private ItemStack token(Item item, String title, String... lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, text(title));
        stack.set(DataComponents.LORE, new ItemLore(
                Arrays.stream(lore).map(line -> text(line)).toList()));
        return stack;
    }

    private boolean buying() { return kind == Kind.SHOP_BUY || kind == Kind.AH_BUY; }

    private void updatePreset() {
        inputSlots.setItem(1, token(Items.BOOK,
                preset < 0 ? "Cantidad personalizada" : PRESETS[preset],
                "Clic: 1 / 64 / mitad / completo / todos",
                "Mitad: hasta 18 pilas. Completo: espacio disponible.",
                "Derecho: volver sin confirmar."));
    }

    /**
     * Turns the current preset into a quantity bounded by what the player can do. When buying it
     * counts free room; otherwise it counts matching items owned. Example with 64-stack items, 10
     * empty slots and two matching stacks of 40 and 10: capacity is 10×64 + 24 + 54 = 718 and
     * owned is 50. Preset 2 then gives min(718, 1152) = 718 when buying.
     */
    private int presetQuantity() {
        int stack = Math.min(64, prototype.getMaxStackSize());
        int owned = 0;
        int capacity = 0;
        // Slots 0 to 35 are the hotbar and main inventory; armour and offhand are not counted.
        for (int slot = 0; slot < 36; slot++) {
            ItemStack existing = owner.getInventory().getItem(slot);
            if (existing.isEmpty()) capacity += stack;
            else if (kind == Kind.SHOP_SELL ? shop.matchesShopStack(existing, prototype, false)
                    : ItemStack.isSameItemSameComponents(existing, prototype)) {
                owned += existing.getCount();
                capacity += Math.max(0, stack - existing.getCount());
            }
        }
        int limit = buying() ? capacity : owned;
        // A market purchase can never exceed the units left on the listing.
        if (kind == Kind.AH_BUY) limit = Math.min(limit, new MarketRuntime(shop).listing(listing).quantity());
        if (kind == Kind.SHOP_SELL && shop.policiesEnabled() && quote.sellEnabled())
            limit = (int) Math.min(limit, (shop.seller(owner.getUUID()).available() / quote.sell()) * quote.sellLot());
        int value = switch (preset) {
            case 0 -> kind == Kind.SHOP_SELL ? quote.sellLot() : 1;
            case 1 -> Math.min(64, limit);
            case 2 -> Math.min(limit, 18 * stack);
            // Presets 3 ("complete") and 4 ("all items") both take the full limit.
            default -> limit;
        };
        // Selling rounds down to whole lots: 70 owned with a 16-item lot gives 64.
        return kind == Kind.SHOP_SELL ? (value / quote.sellLot()) * quote.sellLot() : value;
    }

    @Override
    protected void updateResult() {
        // Guards against runs before the fields are assigned and after the menu has closed.
        if (shop == null || closed) return;
        valid = null;
        try {
            // At most four digits, so parseInt cannot overflow; text that is not a number is
            // rejected here.
            if (!draft.matches("[0-9]{1,4}")) throw new IllegalArgumentException("Escribe una cantidad de 1 a 2304.");
            int quantity = Integer.parseInt(draft);
            long total;
            if (kind == Kind.SHOP_BUY || kind == Kind.SHOP_SELL) {
                shop.requireShopTrade(owner, item, buying());
                // Shop totals come from the quote, which applies its own buy or sell pricing to
                // the quantity.
                total = quote.quote(buying(), quantity);
                // A sale whose total exceeds the seller's available reserve is refused before any
                // inventory check.
                if (kind == Kind.SHOP_SELL && shop.policiesEnabled()
                        && total > shop.seller(owner.getUUID()).available())
                    throw new IllegalArgumentException("Reserva de venta insuficiente. Consulta /shop level.");
            } else {
                if (quantity < 1 || quantity > InventoryPlan.MAX_QUANTITY)
                    throw new IllegalArgumentException("Escribe una cantidad de 1 a 2304.");
                if (kind == Kind.AH_BUY && quantity > new MarketRuntime(shop).listing(listing).quantity())
                    throw new IllegalArgumentException("No quedan suficientes unidades en el anuncio.");
                // multiplyExact throws ArithmeticException on overflow, which the catch below
                // turns into a barrier like any other failure.
                total = Math.multiplyExact(unitPrice, quantity);
                Money.check(total);
            }
            if (kind == Kind.SHOP_SELL) {
                // Builds the slot snapshot by hand so that selling matches stacks the way the shop
                // does, rather than the exact-component test that plan uses.
                int[] counts = new int[36]; boolean[] matching = new boolean[36];
                for (int i = 0; i < 36; i++) {
                    ItemStack s = owner.getInventory().getItem(i);
                    counts[i] = s.getCount();
                    matching[i] = !s.isEmpty() && shop.matchesShopStack(s, prototype, false);
                }
                // The returned plan is discarded; valid is set only if this call completes without
                // throwing.
                InventoryPlan.plan(counts, matching, Math.min(64, prototype.getMaxStackSize()), quantity, false);
            } else plan(owner, prototype, quantity, buying());
            valid = quantity;
            // The lore shows the item, quantity and total. Shop sales show the lot price; every
            // other case shows a unit price. Market kinds add the market recommendation line.
            resultSlots.setItem(0, token(Items.EMERALD, "Confirmar operacion", item,
                    text("Cantidad: %s", quantity).getString(), text("Total: %s", Money.format(total)).getString(),
                    quote != null && !buying()
                            ? text("Precio por lote (%s): %s", quote.sellLot(), Money.format(quote.sell())).getString()
                            : text("Precio por unidad: %s", Money.format(quote == null ? unitPrice : quote.buy())).getString(),
                    quote == null ? new MarketRuntime(shop).recommendation(owner, item).getString() : "Precio por unidad",
                    kind == Kind.AH_POST ? "Publicar a precio por unidad; cobras cuando alguien compre."
                            : "Clic izquierdo para confirmar. No consume XP."));
        } catch (Exception e) {
            // The exception message is used as a translation key in the owner's language, so every
            // thrown message doubles as the text shown.
            resultSlots.setItem(0, token(Items.BARRIER, "Operacion no disponible",
                    I18n.translate(I18n.language(owner), e.getMessage())));
        }
    }

    @Override
    public boolean setItemName(String value) {
        // Rejects text from any menu other than the owner's current one.
        if (closed || owner.containerMenu != this) return false;
        shop.thread();
        if (!shop.allowed(owner.createCommandSourceStack(), "sybevex.use")) return false;
        // Anything longer than 8 characters becomes an empty draft, which the regex in
        // updateResult then rejects.
        String next = value == null || value.length() > 8 ? "" : value;
        // Typing a different value switches the book label to "custom" (preset -1).
        if (!next.equals(draft)) preset = -1;
        // Order matters: the book label and result are rebuilt before the full state is pushed to
        // the client.
        draft = next; updatePreset(); createResult(); broadcastFullState(); return true;
    }

    @Override
    public void clicked(int slot, int button, ContainerInput type, Player player) {
        // Only the owner may act, only while this menu is open and not yet closed.
        if (player != owner || owner.containerMenu != this || closed) return;
        try {
            shop.thread();
            if (!shop.allowed(owner.createCommandSourceStack(), "sybevex.use"))
                throw new IllegalArgumentException("Sin permiso.");
            // Only plain left or right pickup clicks act; shift-clicks, drags and other inputs are
            // ignored.
            if (type != ContainerInput.PICKUP || (button != 0 && button != 1)) return;
            // A right-click on the book goes back without placing an order.
            if (slot == 1 && button == 1) { back(); return; }
            if (slot == 1) {
                // floorMod keeps the index in 0..4: from 4 it wraps to 0, and from the custom
                // state -1 it goes to 0.
                preset = Math.floorMod(preset + (button == 0 ? 1 : -1), PRESETS.length);
                // The preset quantity replaces the draft and is written onto the paper so the
                // shown text matches.
                draft = Integer.toString(presetQuantity());
                inputSlots.setItem(0, token(Items.PAPER, draft, "Escribe la cantidad arriba. Confirma con el resultado."));
                updatePreset(); createResult(); return;
            }
            if (slot != 2 || button != 0) return;
            // Re-validates against the current inventory and prices at the moment of confirming,
            // not when the result was last drawn.
            createResult();
            if (valid == null) return;
            MarketRuntime market = new MarketRuntime(shop);
            switch (kind) {
                case SHOP_BUY, SHOP_SELL -> shop.trade(owner, item, valid, buying(), quote, generation);
                case AH_BUY -> market.buy(owner, listing, valid, unitPrice);
                case AH_POST -> market.post(owner, prototype, valid, unitPrice);
            }
            // Marked closed before navigating, so callbacks from this menu after the next screen
            // opens do nothing.
            closed = true;
            if (kind == Kind.SHOP_BUY || kind == Kind.SHOP_SELL) shop.returnToCatalog(owner);
            else if (kind == Kind.AH_POST) market.open(owner, true, 0);
            else shop.returnToMarket(owner);
        } catch (Exception e) {
            owner.sendSystemMessage(I18n.error(owner, e));
            if (e instanceof IOException) ShopRuntime.LOG.error("Error de orden", e);
            // On a shop failure the quote and generation are reloaded together, then the result is
            // redrawn with the new price.
            if (quote != null) { quote = shop.product(item); generation = shop.generation(); }
            createResult();
        } finally {
            // Resyncs only if this menu is still open; after navigation another menu owns the
            // screen.
            if (owner.containerMenu == this) broadcastFullState();
        }
    }

    /** Planifica exactamente pilas existentes y vacías compatibles, nunca sólo un contador de espacios. */
    public static int[] plan(ServerPlayer player, ItemStack prototype, int quantity, boolean buy) {
        // Snapshots the 36 inventory slots as counts and exact item-and-component matches. The
        // stack size is capped at 64, and the snapshot is passed to InventoryPlan with the
        // requested quantity and direction.
        int[] counts = new int[36]; boolean[] matching = new boolean[36];
        for (int i = 0; i < 36; i++) {
            ItemStack s = player.getInventory().getItem(i);
            counts[i] = s.isEmpty() ? 0 : s.getCount();
            matching[i] = !s.isEmpty() && ItemStack.isSameItemSameComponents(s, prototype);
        }
        return InventoryPlan.plan(counts, matching, Math.min(64, prototype.getMaxStackSize()),
                quantity, buy);
    }

    /**
     * Every slot holds display tokens, so taking, shift-moving and double-click collecting are all
     * disabled.
     */
    @Override protected boolean mayPickup(Player player, boolean hasItem) { return false; }
    @Override protected void onTake(Player player, ItemStack stack) { }
    @Override public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }
    @Override public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return false; }
    /**
     * Returns to the screen that led here. Shop kinds return to the catalog, a post returns to the
     * price menu with the same stack and price, and a market purchase returns to the market.
     */
    private void back() {
        if (kind == Kind.SHOP_BUY || kind == Kind.SHOP_SELL) shop.returnToCatalog(owner);
        else if (kind == Kind.AH_POST) MarketPriceMenu.reopen(owner, new MarketRuntime(shop), prototype, unitPrice);
        else shop.returnToMarket(owner);
    }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        if (player != owner || owner.containerMenu != this || closed || !stillValid(player)) return false;
        // Button 100 is "back"; button 101 clears the remembered view and opens the shop root.
        // Other ids go to MenuAction.
        if (button == 100) { back(); return true; }
        if (button == 101) {
            shop.rememberView(owner, false, "", "", 0, false);
            shop.open(owner, false, "", "", 0);
            return true;
        }
        return MenuAction.click(this, player, button);
    }
    /**
     * Besides being alive, the owner must still hold the use permission, so losing it makes the
     * menu invalid.
     */
    @Override public boolean stillValid(Player player) {
        return player == owner && player.isAlive() && shop.allowed(owner.createCommandSourceStack(), "sybevex.use");
    }

    /**
     * Clears the token slots and the carried stack on close so none of the display items stays
     * with the player.
     */
    @Override public void removed(Player player) {
        closed = true;
        inputSlots.clearContent(); resultSlots.clearContent(); setCarried(ItemStack.EMPTY);
    }
}
