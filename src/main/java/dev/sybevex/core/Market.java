/*
 * Immutable records for a player marketplace: listings offered by a seller, parcels of items held
 * for an owner, and at most one pending intent per player. Listing and Parcel share one asset
 * check on item id, quantity and Base64 stack. State copies its three maps and cross-checks them,
 * so an inactive listing needs its seller's POST intent and each intent must name its own player
 * and a matching listing or parcel.
 */
package dev.sybevex.core;

import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class Market {
    private Market() {}

    public enum Action { POST, CLAIM }

    public record Listing(UUID id, UUID seller, String sellerName, String item, int quantity,
                          String stack, long price, long createdAt, boolean active) {
        /**
         * Money.check validates the price range, but zero is refused separately here, and the
         * seller name must be non-blank and at most 64 characters.
         */
        public Listing {
            Objects.requireNonNull(id); Objects.requireNonNull(seller); asset(item, quantity, stack);
            Money.check(price); if (price == 0 || createdAt < 0 || sellerName == null || sellerName.isBlank()
                    || sellerName.length() > 64) throw new IllegalArgumentException("Anuncio invalido.");
        }
        /**
         * State rejects a POST intent whose listing is active, so activating a listing and
         * dropping its seller's POST intent must land in the same new State.
         */
        public Listing activate() { return new Listing(id, seller, sellerName, item, quantity, stack, price, createdAt, true); }
        /**
         * The new quantity is checked again through the constructor, so q must stay between 1 and
         * InventoryPlan.MAX_QUANTITY.
         */
        public Listing withQuantity(int q) { return new Listing(id, seller, sellerName, item, q, stack, price, createdAt, active); }
        /**
         * Each call makes a parcel with a fresh random id that copies this listing's item and
         * stack, not its price or seller.
         */
        public Parcel parcel(UUID owner, int q) { return new Parcel(UUID.randomUUID(), owner, item, q, stack); }
    }

    public record Parcel(UUID id, UUID owner, String item, int quantity, String stack) {
        public Parcel { Objects.requireNonNull(id); Objects.requireNonNull(owner); asset(item, quantity, stack); }
    }

    public record Pending(UUID player, Action action, UUID asset) {
        public Pending { Objects.requireNonNull(player); Objects.requireNonNull(action); Objects.requireNonNull(asset); }
    }

    /**
     * Each map is keyed by the id of its value, and pending is keyed by player, so a player can
     * hold only one intent at a time.
     */
    public record State(Map<UUID, Listing> listings, Map<UUID, Parcel> parcels, Map<UUID, Pending> pending) {
        public static final State EMPTY = new State(Map.of(), Map.of(), Map.of());
        public State {
            // Copying first means the checks run on unmodifiable maps that later changes to the
            // caller's maps cannot reach, and Map.copyOf throws on null keys or values.
            listings = Map.copyOf(listings); parcels = Map.copyOf(parcels); pending = Map.copyOf(pending);
            for (var entry : listings.entrySet()) {
                var l = entry.getValue();
                // A listing id may not also be a parcel id.
                if (!entry.getKey().equals(l.id()) || parcels.containsKey(l.id()))
                    throw new IllegalArgumentException("Custodia inconsistente.");
                if (!l.active()) {
                    var p = pending.get(l.seller());
                    if (p == null || p.action() != Action.POST || !p.asset().equals(l.id()))
                        throw new IllegalArgumentException("Anuncio pendiente sin bloqueo.");
                }
            }
            for (var entry : parcels.entrySet()) if (!entry.getKey().equals(entry.getValue().id()))
                throw new IllegalArgumentException("Entrega inconsistente.");
            for (var entry : pending.entrySet()) {
                var intent = entry.getValue();
                if (!entry.getKey().equals(intent.player())) throw new IllegalArgumentException("Bloqueo inconsistente.");
                // A POST intent must point at an inactive listing by the same player, and any
                // other action must point at a parcel that player owns.
                if (intent.action() == Action.POST) {
                    var listing = listings.get(intent.asset());
                    if (listing == null || listing.active() || !listing.seller().equals(intent.player()))
                        throw new IllegalArgumentException("Anuncio pendiente invalido.");
                } else {
                    var parcel = parcels.get(intent.asset());
                    if (parcel == null || !parcel.owner().equals(intent.player()))
                        throw new IllegalArgumentException("Entrega pendiente invalida.");
                }
            }
        }
    }

    /**
     * The item must look like namespace:path in lowercase, for example minecraft:stone, and the
     * stack must be non-empty and at most 32768 characters.
     */
    private static void asset(String item, int quantity, String stack) {
        if (item == null || !item.matches("[a-z0-9_.-]+:[a-z0-9_./-]+") || quantity < 1 || quantity > InventoryPlan.MAX_QUANTITY
                || stack == null || stack.isEmpty() || stack.length() > 32768)
            throw new IllegalArgumentException("Item demasiado grande o cantidad invalida.");
        // The decoded bytes are thrown away; the call only makes invalid Base64 fail with
        // IllegalArgumentException.
        Base64.getDecoder().decode(stack);
    }
}
