/*
 * Lets a player choose a per-unit auction price for the item they hold, using the anvil rename
 * text as the price field. open captures a one-unit copy of the main-hand item, and reopen also
 * restores an earlier price. Typed text reaches setItemName, is stored as draft, and updateResult
 * parses it into valid while showing an emerald or barrier token in the result slot. A left click
 * on the result passes prototype and valid to OrderMenu.openPost, and the arrow returns to the
 * market browser. Nothing is stored here, and closed makes every handler ignore input once the
 * menu has been left.
 */
package dev.sybevex.minecraft;

import dev.sybevex.core.Money;

import java.util.List;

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

/** Selección visual del precio AH. No crea ni modifica datos hasta entregarlo. */
public final class MarketPriceMenu extends ShopAnvilMenu {
    private final MarketRuntime market;
    private final ServerPlayer owner;
    /**
     * One-unit copy of the item being priced; every token's lore looks up the recommendation by
     * its registry id.
     */
    private final ItemStack prototype;
    private String draft = "1.00";
    /**
     * Positive price from the last updateResult, or null while the draft does not parse; clicked
     * reads it right after recomputing.
     */
    private Long valid;
    /**
     * Set on cancel, continue or removal so that late clicks, renames and result updates do
     * nothing.
     */
    private boolean closed;

    public static void open(ServerPlayer player, MarketRuntime market) {
        market.requirePlayer(player);
        ItemStack prototype = market.held(player);
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new MarketPriceMenu(id, inv, market, prototype),
                I18n.component(player, "SybeVex | Precio AH")));
    }

    /**
     * Used when coming back from a later step, so the draft starts at the price chosen before.
     */
    public static void reopen(ServerPlayer player, MarketRuntime market, ItemStack prototype, long price) {
        market.requirePlayer(player);
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new MarketPriceMenu(id, inv, market, prototype, price),
                I18n.component(player, "SybeVex | Precio AH")));
    }

    public MarketPriceMenu(int container, Inventory inv, MarketRuntime market, ItemStack prototype) {
        this(container, inv, market, prototype, null);
    }

    private MarketPriceMenu(int container, Inventory inv, MarketRuntime market,
                            ItemStack prototype, Long previousPrice) {
        super(container, inv, ContainerLevelAccess.NULL);
        this.market = market;
        this.owner = (ServerPlayer) inv.player;
        this.prototype = prototype.copyWithCount(1);
        String item = BuiltInRegistries.ITEM.getKey(prototype.getItem()).toString();
        // The store's buy price for this item is the suggested start; zero or below leaves the
        // draft empty, which updateResult shows as invalid.
        long recommended = market.shop().store.product(item).buy();
        draft = previousPrice != null ? Money.format(previousPrice)
                : recommended > 0L ? Money.format(recommended) : "";
        // Slot 0 carries the draft as its name and slot 1 is the cancel arrow; both are display
        // tokens that cannot be taken.
        inputSlots.setItem(0, token(Items.PAPER, draft, "Elige tu precio por unidad. Ejemplo: 12.50"));
        inputSlots.setItem(1, token(Items.ARROW, "Cancelar / volver", "Clic para volver sin guardar."));
        createResult();
    }

    private Component text(String pattern, Object... arguments) { return I18n.component(owner, pattern, arguments); }

    /**
     * Every token shows its hint, the recommended price for prototype and a note that the
     * recommendation is optional.
     */
    private ItemStack token(Item item, String title, String hint) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, text(title));
        String id = BuiltInRegistries.ITEM.getKey(prototype.getItem()).toString();
        stack.set(DataComponents.LORE, new ItemLore(List.of(text(hint), market.recommendation(owner, id),
                text("Puedes elegir cualquier precio positivo; la recomendacion no obliga."))));
        return stack;
    }

    @Override protected void updateResult() {
        // market is a final field that is still null if this runs from the superclass constructor,
        // so that early call is skipped.
        if (market == null || closed) return;
        valid = null;
        try {
            long price = Money.parse(draft);
            // For example, a draft of "0" parses to 0 and lands in the barrier branch; any parse
            // failure's message becomes the barrier's translated hint.
            if (price == 0L) throw new IllegalArgumentException("El precio debe ser mayor que cero.");
            valid = price;
            resultSlots.setItem(0, token(Items.EMERALD,
                    text("Precio por unidad: %s", Money.format(price)).getString(),
                    "Continuar: elegir cantidad. Todavia no se publica."));
        } catch (Exception e) { resultSlots.setItem(0, token(Items.BARRIER, "Precio invalido",
                I18n.translate(I18n.language(owner), e.getMessage()))); }
    }

    public boolean setItemName(String value) {
        // Only the owner's currently open menu accepts text, and permission is rechecked on every
        // change.
        if (closed || owner.containerMenu != this) return false;
        market.shop().thread();
        if (!market.shop().allowed(owner.createCommandSourceStack(), "sybevex.use")) return false;
        // Null input or input over 32 characters becomes an empty draft, which then shows as
        // invalid.
        draft = value == null || value.length() > 32 ? "" : value;
        createResult(); broadcastFullState(); return true;
    }

    /**
     * Only plain left clicks act: slot 1 returns to the market's first page and slot 2 continues
     * with the parsed price. Errors are sent to the player as a message. The client is
     * resynchronised afterwards unless another menu has already replaced this one.
     */
    @Override public void clicked(int slot, int button, ContainerInput type, Player player) {
        if (player != owner || owner.containerMenu != this || closed) return;
        try {
            market.requirePlayer(owner);
            if (type != ContainerInput.PICKUP || button != 0) return;
            if (slot == 1) { closed = true; market.open(owner, false, 0); return; }
            if (slot != 2) return;
            createResult();
            if (valid == null) return;
            // closed is set before the next menu opens, so this instance ignores anything that
            // arrives later.
            closed = true; OrderMenu.openPost(owner, market, prototype, valid);
        } catch (Exception e) { owner.sendSystemMessage(I18n.error(owner, e));
        } finally { if (owner.containerMenu == this) broadcastFullState(); }
    }

    /**
     * The tokens are display only: picking up, shift-moving and double-click collection are all
     * refused.
     */
    protected boolean mayPickup(Player player, boolean nonEmpty) { return false; }
    protected void onTake(Player player, ItemStack stack) { }
    public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return false; }

    public boolean clickMenuButton(Player player, int id) {
        if (player != owner || owner.containerMenu != this || closed || !stillValid(player)) return false;
        // Ids 100 and 101 fall in the gap between MenuAction's two encoded ranges, so they never
        // collide with slot clicks; other ids are decoded as slot clicks.
        if (id == 100) { market.shop().returnToMarket(owner); return true; }
        if (id == 101) {
            // Clears the remembered view before opening the shop's first page.
            market.shop().rememberView(owner, false, "", "", 0, false);
            market.shop().open(owner, false, "", "", 0); return true;
        }
        return MenuAction.click(this, player, id);
    }

    /**
     * Checked again on every encoded button click, so a lost permission or death ends interaction.
     */
    @Override public boolean stillValid(Player player) { return player == owner && player.isAlive()
            && market.shop().allowed(owner.createCommandSourceStack(), "sybevex.use"); }
    /**
     * Clearing both containers and the carried stack keeps the tokens out of the player's
     * inventory when the menu closes.
     */
    @Override public void removed(Player player) { closed = true; inputSlots.clearContent();
        resultSlots.clearContent(); setCarried(ItemStack.EMPTY); }
}
