/*
 * Connects player actions and menus to the market kept inside the internal Store. Most operations
 * pass through store() or requirePlayer first, so they fail when the economy is not that store,
 * the player lacks permission or the account is locked. Items travel as one-unit stacks written to
 * compressed NBT and Base64, and post checks that this encoding round-trips before listing.
 * Posting and claiming compute the target inventory with OrderMenu.plan before changing the store.
 * completeInventory then writes that layout back, saves the player and resolves the pending market
 * operation.
 */
package dev.sybevex.minecraft;

import dev.sybevex.core.Market;
import dev.sybevex.core.Money;
import dev.sybevex.core.Store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class MarketRuntime {
    private final ShopRuntime shop;

    public MarketRuntime(ShopRuntime shop) { this.shop = shop; }
    public ShopRuntime shop() { return shop; }
    /**
     * Uses the store's buy price for the item; zero or below shows a no-stock label instead of a
     * price.
     */
    public Component recommendation(ServerPlayer player, String item) {
        long price = shop.store.product(item).buy();
        return I18n.component(player, "Precio recomendado: %s",
                price > 0L ? Money.format(price) : I18n.component(player, "Sin existencia").getString());
    }

    /**
     * Runs the thread check, then refuses to continue unless the configured economy is this same
     * store instance; callers use it as a gate before any market access.
     */
    public Store store() {
        shop.thread();
        if (shop.economy() != shop.store)
            throw new IllegalArgumentException("AH requiere la economia interna o un adaptador de custodia.");
        return shop.store;
    }

    public void requirePlayer(ServerPlayer player) {
        store();
        if (!shop.allowed(player.createCommandSourceStack(), "sybevex.use")) throw new IllegalArgumentException("Sin permiso.");
        // Dead players and spectators are always refused, but creative mode is refused only when
        // policies are enabled.
        if (!player.isAlive() || player.isSpectator() || (shop.policiesEnabled() && player.isCreative()))
            throw new IllegalArgumentException("Comercia en supervivencia o aventura.");
        if (store().locked(player.getUUID())) throw new IllegalArgumentException("Cuenta bloqueada; contacta a un admin.");
    }

    /**
     * Only active listings are returned, oldest first with id as tie-breaker; with mine set, only
     * those whose seller is owner.
     */
    public List<Market.Listing> listings(UUID owner, boolean mine) {
        return store().market().listings().values().stream().filter(Market.Listing::active)
                .filter(listing -> !mine || listing.seller().equals(owner))
                .sorted(Comparator.comparingLong(Market.Listing::createdAt).thenComparing(Market.Listing::id)).toList();
    }

    /**
     * Sorted by id, and claimNext relies on this order to pick the first parcel.
     */
    public List<Market.Parcel> parcels(UUID owner) {
        return store().market().parcels().values().stream().filter(parcel -> parcel.owner().equals(owner))
                .sorted(Comparator.comparing(Market.Parcel::id)).toList();
    }

    public Market.Listing listing(UUID id) {
        Market.Listing listing = store().market().listings().get(id);
        if (listing == null || !listing.active()) throw new IllegalArgumentException("El anuncio ya no esta disponible.");
        return listing;
    }

    /**
     * Checks the store and permission but not requirePlayer's game-mode or lock rules, so those do
     * not block browsing.
     */
    public void open(ServerPlayer player, boolean mine, int page) {
        store();
        if (!shop.allowed(player.createCommandSourceStack(), "sybevex.use")) throw new IllegalArgumentException("Sin permiso.");
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new MarketMenu(id, inv, this, mine, page),
                I18n.component(player, "SybeVex | Tienda de jugadores")));
    }

    /**
     * Throws on an empty hand, a stack refused admission or one with unsupported data; the
     * returned copy always has count 1.
     */
    public ItemStack held(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) throw new IllegalArgumentException("Sostén en la mano el item que quieres publicar.");
        shop.requireMarketAdmission(held);
        if (!shop.safeForMarket(held)) throw new IllegalArgumentException("Este item necesita un adaptador para comerciar sus datos especiales.");
        return held.copyWithCount(1);
    }

    public String encode(ItemStack stack) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        NbtIo.writeCompressed(GameAccess.encode(shop.server, stack.copyWithCount(1)), stream);
        return Base64.getEncoder().encodeToString(stream.toByteArray());
    }

    public ItemStack decode(String data, String item) {
        try {
            // The NBT accounter caps the read at 2,097,152 bytes of quota. The decoded stack must
            // be exactly one unit of the expected registry id, or the call throws.
            CompoundTag tag = NbtIo.readCompressed(new ByteArrayInputStream(Base64.getDecoder().decode(data)), NbtAccounter.create(2_097_152L));
            ItemStack stack = GameAccess.decode(shop.server, tag);
            if (stack.isEmpty() || stack.getCount() != 1 || !BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(item))
                throw new IllegalArgumentException("Item del anuncio no disponible; conserva los datos y contacta al admin.");
            return stack;
        } catch (IOException e) { throw new IllegalArgumentException("No se pudo leer el item del anuncio.", e); }
    }

    public void post(ServerPlayer player, ItemStack held, int quantity, long price) throws IOException {
        requirePlayer(player); shop.requireMarketAdmission(held);
        if (!shop.safeForMarket(held)) throw new IllegalArgumentException("Este item necesita un adaptador para comerciar sus datos especiales.");
        // The inventory plan is computed before the store changes, so a planning failure leaves no
        // listing behind.
        int[] inventory = OrderMenu.plan(player, held, quantity, false);
        String item = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
        String encoded = encode(held);
        // If decoding the encoding does not give back the same item and components, some data
        // would be lost in storage, so posting is refused.
        if (!ItemStack.isSameItemSameComponents(held, decode(encoded, item)))
            throw new IllegalArgumentException("Este item necesita un adaptador para comerciar sus datos especiales.");
        // The store records the listing before the inventory is rewritten, and completeInventory
        // then applies the plan and resolves the operation.
        store().beginListing(player.getUUID(), GameAccess.playerName(player), item, quantity, encoded, price);
        completeInventory(player, held, inventory);
        player.sendSystemMessage(I18n.component(player, "Anuncio publicado: %s unidades a %s por unidad.", quantity, Money.format(price)));
    }

    public void buy(ServerPlayer buyer, UUID id, int quantity, long displayedUnitPrice) throws IOException {
        requirePlayer(buyer);
        Market.Listing listing = listing(id);
        // The buyer must confirm the exact price the menu showed, so a price change between
        // display and click aborts the purchase.
        if (displayedUnitPrice != listing.price())
            throw new IllegalArgumentException("El precio ha cambiado. Revisa el menu actualizado.");
        ItemStack stack = decode(listing.stack(), listing.item());
        shop.requireMarketAdmission(stack);
        if (!shop.safeForMarket(stack) || !stack.getItem().isEnabled(buyer.level().enabledFeatures()))
            throw new IllegalArgumentException("Item no disponible para comerciar.");
        // Called only for its checks, which throw before purchaseListing runs if the items cannot
        // be planned.
        OrderMenu.plan(buyer, stack, quantity, true);
        Market.Parcel parcel = store().purchaseListing(buyer.getUUID(), id, quantity);
        // The purchase creates a parcel that is claimed straight away, through the same path as a
        // manual claim.
        claim(buyer, parcel.id());
        buyer.sendSystemMessage(I18n.component(buyer, "Compra AH completada: %s unidades por %s.",
                quantity, Money.format(Math.multiplyExact(listing.price(), quantity))));
    }

    public void cancel(ServerPlayer player, UUID id) throws IOException {
        requirePlayer(player);
        store().cancelListing(player.getUUID(), id);
        player.sendSystemMessage(I18n.component(player, "Anuncio retirado. Recoge los items en Entregas o /ah claim."));
    }

    public void claim(ServerPlayer player, UUID id) throws IOException {
        requirePlayer(player);
        Market.Parcel parcel = store().market().parcels().get(id);
        // A missing parcel and another player's parcel give the same error.
        if (parcel == null || !parcel.owner().equals(player.getUUID())) throw new IllegalArgumentException("Entrega no disponible.");
        ItemStack stack = decode(parcel.stack(), parcel.item());
        if (!shop.safeForMarket(stack) || !stack.getItem().isEnabled(player.level().enabledFeatures()))
            throw new IllegalArgumentException("Item no disponible para comerciar.");
        int[] inventory = OrderMenu.plan(player, stack, parcel.quantity(), true);
        // The claim is started in the store before the inventory changes, and completeInventory
        // finishes it.
        store().beginClaim(player.getUUID(), id);
        completeInventory(player, stack, inventory);
    }

    public void claimNext(ServerPlayer player) throws IOException {
        List<Market.Parcel> available = parcels(player.getUUID());
        if (available.isEmpty()) throw new IllegalArgumentException("No tienes entregas pendientes.");
        claim(player, available.getFirst().id());
        player.sendSystemMessage(I18n.component(player, "Entrega recibida."));
    }

    private void completeInventory(ServerPlayer player, ItemStack stack, int[] inventory) throws IOException {
        try {
            Inventory real = player.getInventory();
            // inventory holds the planned count for each of the 36 main slots, and only slots
            // whose count differs are rewritten. For example, a plan of 64 where the slot holds 10
            // puts in a 64-unit copy of stack, and a plan of 0 empties the slot.
            for (int slot = 0; slot < 36; slot++) {
                ItemStack current = real.getItem(slot);
                if (inventory[slot] != (current.isEmpty() ? 0 : current.getCount()))
                    real.setItem(slot, inventory[slot] == 0 ? ItemStack.EMPTY : stack.copyWithCount(inventory[slot]));
            }
            // The player is saved durably before resolveMarket finalises the pending operation.
            real.setChanged(); shop.savePlayerDurably(player); store().resolveMarket(player.getUUID(), true);
        } catch (IOException | RuntimeException e) {
            // On any failure the operation stays pending: it is logged, the player is disconnected
            // and the exception is rethrown.
            ShopRuntime.LOG.error("AH pendiente para {}; revisar /ahadmin pending", player.getUUID(), e);
            player.connection.disconnect(I18n.component(player, "Operacion AH pendiente. Un admin debe revisar tu cuenta."));
            throw e;
        }
    }
}
