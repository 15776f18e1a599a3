/*
 * Checks Store, which keeps its state in a properties file. That state covers a product catalogue
 * with manual and automatic prices, balances, sellers, chest sales, market listings and parcels.
 * It also covers pending operations that lock a player until they are resolved. Tests reopen the
 * file to show that a step was written, and they drive time through a clock supplier.
 */
package dev.sybevex.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoreTest {
    /**
     * Distinct player ids; only their equality matters here.
     */
    static final UUID ALEX = new UUID(0, 1), BOB = new UUID(0, 2), CARL = new UUID(0, 3);
    /**
     * Stack data the Store only keeps; these tests never read its content.
     */
    static final String STACK = "c3RhY2s=";
    @TempDir Path dir;
    Path file;
    /**
     * The current time, read by each Store through a lambda; an array so tests can change it after
     * the Store exists.
     */
    final long[] now = {5_000};
    Store store;

    @BeforeEach
    void open() throws IOException {
        file = dir.resolve("store.properties");
        store = reopen();
    }

    /**
     * A new Store on the same file, so checks on it show what was written rather than what stayed
     * in memory.
     */
    Store reopen() throws IOException { return new Store(file, () -> now[0]); }

    void write(Properties properties) throws IOException {
        try (OutputStream out = Files.newOutputStream(file)) { properties.store(out, null); }
    }

    Properties read() throws IOException {
        var properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) { properties.load(in); }
        return properties;
    }

    /**
     * beginListing alone leaves the listing inactive and the seller locked; resolving with true
     * activates it.
     */
    Market.Listing activeListing(UUID seller, int quantity, long price) throws IOException {
        var listing = store.beginListing(seller, "Seller", "a:ore", quantity, STACK, price);
        store.resolveMarket(seller, true);
        return listing;
    }

    @Test
    void roundTripThroughTheFile() throws IOException {
        store.discover(List.of("a:ore", "a:ingot"));
        store.configure("a:ore", new Product(100, 25, true, true));
        store.setBalance(ALEX, 5_000);
        store.setPoliciesEnabled(false);
        store.sellChest(new UUID(1, 1), BOB, "w:0,0,0", 0, 300, STACK);
        var listing = activeListing(CARL, 3, 40);
        // Reopening must give back products, the manual flag, balances, the policies switch,
        // sellers, chest sales and active listings.
        var reopened = reopen();
        assertEquals(store.products(), reopened.products());
        assertTrue(reopened.isManual("a:ore"));
        assertEquals(5_000, reopened.balance(ALEX));
        assertFalse(reopened.policiesEnabled());
        assertEquals(store.seller(BOB), reopened.seller(BOB));
        // with policies off the chest sale counts as sold without using the reserve
        assertEquals(300, reopened.seller(BOB).sold());
        assertEquals(Seller.capacity(1), reopened.seller(BOB).available());
        assertEquals(store.chestSale(new UUID(1, 1)), reopened.chestSale(new UUID(1, 1)));
        assertTrue(reopened.market().listings().get(listing.id()).active());
    }

    @Test
    void migratesOlderSchemaWithBackup() throws IOException {
        var legacy = new Properties();
        legacy.setProperty("schema", "5");
        legacy.setProperty("product.a:ore", "100,-1,true,false,1");
        legacy.setProperty("balance." + ALEX, "250");
        legacy.setProperty("seller." + ALEX, "1,300,500,1000,100000,1000000");
        write(legacy);
        byte[] original = Files.readAllBytes(file);
        now[0] = 1_000;
        var migrated = reopen();
        // Schema 5 amounts are scaled by ten: price 100 to 1_000, balance 250 to 2_500, sold 300
        // to 3_000.
        assertEquals(new Product(1_000, -1, true, false), migrated.product("a:ore"));
        assertEquals(2_500, migrated.balance(ALEX));
        // Reserve and remainder are scaled too, and the remainder is carried over. 100_000 * 10 =
        // 1_000_000, and 1_000_000 * 10 = 10_000_000 holds two HOURs (2 * 3_600_000), leaving
        // 2_800_000 and raising the reserve to 1_000_002.
        assertEquals(new Seller(1, 3_000, 500, 1_000, 1_000_002, 2_800_000), migrated.seller(ALEX));
        assertEquals("6", read().getProperty("schema"));
        try (var files = Files.list(dir)) {
            // The original bytes are kept in exactly one backup, named with the schema 6 marker
            // and twelve hex digits.
            var backups = files.filter(p -> p.getFileName().toString().matches("store\\.properties\\.pre-schema6-[0-9a-f]{12}\\.bak")).toList();
            assertEquals(1, backups.size());
            assertArrayEquals(original, Files.readAllBytes(backups.get(0)));
        }
    }

    @Test
    void refusesCorruptData() throws IOException {
        var corrupt = new Properties();
        corrupt.setProperty("schema", "6");
        corrupt.setProperty("balance." + ALEX, "abc");
        write(corrupt);
        // A non-numeric balance under the current schema makes opening throw an IOException whose
        // message starts with Datos corruptos.
        assertTrue(assertThrows(IOException.class, this::reopen).getMessage().startsWith("Datos corruptos"));
    }

    @Test
    void pendingPurchaseLocksUntilResolved() throws IOException {
        store.setBalance(ALEX, 1_000);
        // Preparing a purchase of 2 for 300 locks the player: balance changes and further
        // preparations throw IllegalStateException until resolve.
        store.prepare(ALEX, "a:ore", 2, true, 300);
        assertTrue(store.locked(ALEX));
        assertThrows(IllegalStateException.class, () -> store.setBalance(ALEX, 5));
        assertThrows(IllegalStateException.class, () -> store.prepare(ALEX, "a:ore", 1, true, 1));
        store = reopen();
        // The pending entry survives a reopen and keeps the balance from before, 1_000.
        assertEquals(1_000, store.pending().get(ALEX).before());
        // Resolving with false leaves 1_000 and unlocks the player. Resolving with true takes the
        // 300, leaving 700. Resolving with nothing pending is refused.
        store.resolve(ALEX, false);
        assertEquals(1_000, store.balance(ALEX));
        assertFalse(store.locked(ALEX));
        store.prepare(ALEX, "a:ore", 2, true, 300);
        store.resolve(ALEX, true);
        assertEquals(700, store.balance(ALEX));
        assertThrows(IllegalArgumentException.class, () -> store.resolve(ALEX, true));
    }

    @Test
    void sellerReservationCommittedOnlyAfter() throws IOException {
        // A sell preparation of 500 credits nothing: sold and balance both stay 0 through a false
        // resolve.
        store.prepare(ALEX, "a:ore", 1, false, 500);
        assertEquals(0, store.seller(ALEX).sold());
        store.resolve(ALEX, false);
        assertEquals(0, store.seller(ALEX).sold());
        assertEquals(0, store.balance(ALEX));
        var tx = store.prepare(ALEX, "a:ore", 1, false, 500);
        store = reopen();
        // finish on the returned transaction, even after a reopen, commits the sale, so sold and
        // balance become 500; a second finish is refused.
        store.finish(tx.transaction());
        assertEquals(500, store.seller(ALEX).sold());
        assertEquals(500, store.balance(ALEX));
        assertThrows(IllegalArgumentException.class, () -> store.finish(tx.transaction()));
    }

    @Test
    void chestCheckpointsAdvanceRevisionAndCreditOwner() throws IOException {
        var chest = new UUID(1, 1);
        // Each chest checkpoint must carry the current revision, 0 at first, and returns the next
        // one. Repeating revision 0, or using another owner or position at revision 1, throws
        // IllegalStateException.
        assertEquals(1, store.sellChest(chest, ALEX, "w:1,2,3", 0, 400, STACK).revision());
        assertThrows(IllegalStateException.class, () -> store.sellChest(chest, ALEX, "w:1,2,3", 0, 400, STACK));
        assertThrows(IllegalStateException.class, () -> store.sellChest(chest, BOB, "w:1,2,3", 1, 400, STACK));
        assertThrows(IllegalStateException.class, () -> store.sellChest(chest, ALEX, "w:9,9,9", 1, 400, STACK));
        assertEquals(2, store.sellChest(chest, ALEX, "w:1,2,3", 1, 400, STACK).revision());
        // Two sales of 400 credit the owner 800 and count 800 as sold.
        assertEquals(800, store.balance(ALEX));
        assertEquals(800, store.seller(ALEX).sold());
    }

    @Test
    void listingsStayPendingUntilResolved() throws IOException {
        var kept = store.beginListing(ALEX, "Alex", "a:ore", 5, STACK, 10);
        // A new listing stays inactive and locks its seller until resolveMarket. true activates
        // it, false removes it, and a second resolve with nothing pending is refused.
        assertFalse(store.market().listings().get(kept.id()).active());
        assertTrue(store.locked(ALEX));
        store.resolveMarket(ALEX, true);
        assertTrue(store.market().listings().get(kept.id()).active());
        var dropped = store.beginListing(ALEX, "Alex", "a:ore", 5, STACK, 10);
        store.resolveMarket(ALEX, false);
        assertFalse(store.market().listings().containsKey(dropped.id()));
        assertThrows(IllegalArgumentException.class, () -> store.resolveMarket(ALEX, true));
    }

    @Test
    void purchasesMoveMoneyAndShrinkListing() throws IOException {
        var listing = activeListing(ALEX, 10, 50);
        store.setBalance(BOB, 1_000);
        // Four units at 50 move 200 from buyer to seller, shrink the listing to 6, and add a
        // parcel owned by the buyer to the market's parcels.
        var parcel = store.purchaseListing(BOB, listing.id(), 4);
        assertEquals(800, store.balance(BOB));
        assertEquals(200, store.balance(ALEX));
        assertEquals(6, store.market().listings().get(listing.id()).quantity());
        assertEquals(parcel, store.market().parcels().get(parcel.id()));
        assertEquals(BOB, parcel.owner());
        // Refused: the seller buying their own listing, seven units when six are left, and a buyer
        // with no balance.
        assertThrows(IllegalArgumentException.class, () -> store.purchaseListing(ALEX, listing.id(), 1));
        assertEquals("No quedan suficientes unidades en el anuncio.", assertThrows(IllegalArgumentException.class,
                () -> store.purchaseListing(BOB, listing.id(), 7)).getMessage());
        assertEquals("Saldo insuficiente.", assertThrows(IllegalArgumentException.class,
                () -> store.purchaseListing(CARL, listing.id(), 1)).getMessage());
        // Buying the last 6 removes the listing.
        store.purchaseListing(BOB, listing.id(), 6);
        assertFalse(store.market().listings().containsKey(listing.id()));
    }

    @Test
    void cancellationsAndClaims() throws IOException {
        var listing = activeListing(ALEX, 10, 50);
        // Only the seller may cancel; cancelling returns all 10 units as a parcel and removes the
        // listing.
        assertThrows(IllegalArgumentException.class, () -> store.cancelListing(BOB, listing.id()));
        var parcel = store.cancelListing(ALEX, listing.id());
        assertEquals(10, parcel.quantity());
        assertFalse(store.market().listings().containsKey(listing.id()));
        // Only the parcel's owner may claim it. A claim locks the player, a false resolve keeps
        // the parcel, and a true one removes it.
        assertEquals("Entrega no disponible.", assertThrows(IllegalArgumentException.class,
                () -> store.beginClaim(BOB, parcel.id())).getMessage());
        store.beginClaim(ALEX, parcel.id());
        store.resolveMarket(ALEX, false);
        assertTrue(store.market().parcels().containsKey(parcel.id()));
        store.beginClaim(ALEX, parcel.id());
        assertTrue(store.locked(ALEX));
        store.resolveMarket(ALEX, true);
        assertFalse(store.market().parcels().containsKey(parcel.id()));
    }

    @Test
    void automaticPricesKeepManualOnesAndUnknownItemsAreRefused() throws IOException {
        store.discover(List.of("a:x", "a:y"));
        var manual = new Product(100, 10, true, true);
        store.configure("a:x", manual);
        var automatic = new Product(50, 5, true, true);
        // applyAutomatic skips the manually configured x and returns the number it applied, 1 for
        // y.
        assertEquals(1, store.applyAutomatic(Map.of("a:x", automatic, "a:y", automatic)));
        assertEquals(manual, store.product("a:x"));
        assertEquals(automatic, store.product("a:y"));
        // configure refuses an item that was never discovered.
        assertThrows(IllegalArgumentException.class, () -> store.configure("a:z", manual));
    }
}
