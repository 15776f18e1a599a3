/*
 * Exercises the auction house, its admin commands and account recovery under NeoForge on one host.
 * Listings are posted, bought in part, withdrawn and cancelled, and balances and inventories are
 * checked after each step. The second test makes player saves fail through blocked, then checks
 * that the account locks and that /shopadmin and /ahadmin resolve settles the balance one way or
 * the other.
 */
package example;

import static org.junit.jupiter.api.Assertions.*;

import dev.sybevex.minecraft.ShopRuntime;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** Auction house (J7), its admin commands (J8) and account recovery (J10) under NeoForge. */
class NeoForgeMarketTest extends HostTest {

    @Test
    void playersPostBuyCancelAndClaimThroughTheAuctionHouse() throws IOException {
        ExampleHost host = host("neoforge");
        // Bob starts with 100; Alex holds ten iron ingots.
        run(host, "join Alex", "join Bob", "as Alex", "/shopadmin money Bob 100", "give iron_ingot 10");
        // A custom name on Alex's stack shows that item components travel through the listing.
        host.player("Alex").getInventory().getItem(0).set(DataComponents.CUSTOM_NAME, Component.literal("Lucky"));
        // Lists five units at 3.00 each.
        find(run(host, "/ah sell 3.00", "type 5", "click 2"), "Listing posted: 5 units at 3.00 per unit.");
        // Nine is more than the five listed.
        find(run(host, "as Bob", "/ah", "click 0", "type 9", "click 2"), "Not enough units left in the listing.");
        // Two units cost 2*3.00 = 6.00, leaving Bob 94.00 and the listing 3.
        List<String> bought = run(host, "type 2", "click 2", "inv", "/balance");
        find(bought, "AH purchase completed: 2 units for 6.00.");
        find(bought, "0 minecraft:iron_ingot x2 \"Lucky\"");
        find(bought, "[Bob] Balance: 94.00");
        find(bought, "Available: 3");
        // Withdrawing returns the three unsold units: five kept plus three gives eight.
        List<String> seller = run(host, "as Alex", "/balance", "/ah mine", "click 0", "click 50", "inv");
        find(seller, "[Alex] Balance: 6.00");
        find(seller, "Listing withdrawn.");
        find(seller, "0 minecraft:iron_ingot x8 \"Lucky\"");
        run(host, "/ah sell", "type 2.50", "click 2", "click 2");
        // The listing posted just before is the only one open.
        UUID listing = ShopRuntime.get(host.server()).store.market().listings().keySet().iterator().next();
        find(run(host, "as Bob", "/ah cancel " + listing), "This listing belongs to another player.");
        // The first claim delivers, so the second finds nothing pending.
        find(run(host, "as Alex", "/ah cancel " + listing, "/ah claim", "/ah claim"), "You have no pending deliveries.");
    }

    @Test
    void pendingOperationsLockTheAccountUntilAnAdminResolvesThem() throws IOException {
        ExampleHost host = host("neoforge");
        run(host, "join Alex", "join Bob", "as Alex", "/shopadmin money Bob 100", "give iron_ingot 4", "/ah sell 1.00", "click 2", "as Bob", "/shop");
        UUID alex = host.player("Alex").getUUID(), bob = host.player("Bob").getUUID();
        // With Bob's save blocked, the shop purchase cannot be saved durably and Bob is
        // disconnected.
        find(blocked(bob, () -> run(host, "click 10", "click 2")), "[Bob] disconnected: SybeVex: operation pending.");
        find(run(host, "join Bob"), "[Bob] disconnected: Account locked: an admin must check /shopadmin pending and /ahadmin pending.");
        // Choosing "before" rolls Bob back to his balance before the purchase.
        List<String> admin = run(host, "as Alex", "/shopadmin pending", "/shopadmin resolve " + bob + " before");
        find(admin, "Pending operations: 1");
        find(admin, "Account unlocked. Balance before was chosen");
        find(run(host, "join Bob", "/balance", "/ah", "click 0"), "[Bob] Balance: 100.00");
        find(blocked(bob, () -> run(host, "click 2")), "[Bob] disconnected: AH operation pending.");
        find(run(host, "join Bob"), "[Bob] disconnected: Account locked");
        find(run(host, "as Alex", "/ahadmin pending"), "Pending AH operations: 1");
        // "after" keeps the auction purchase, so 100.00 minus the 1.00 listing leaves 99.00.
        find(run(host, "/ahadmin resolve " + bob + " after"), "AH operation reconciled.");
        find(run(host, "join Bob", "/balance"), "[Bob] Balance: 99.00");
        find(run(host, "as Alex", "/shopadmin money Alex 100", "/shop"), "menu");
        blocked(alex, () -> run(host, "click 10", "click 2"));
        List<String> owner = run(host, "join Alex", "/shopadmin resolve " + alex + " after");
        // Alex rejoins to his lock message, then resolves his own operation.
        find(owner, "[Alex] Account locked: an admin must check");
        find(owner, "Account unlocked. Balance after was chosen");
    }

    /** Runs lines while the player's save file cannot be replaced, so the durable save fails. */
    List<String> blocked(UUID player, java.util.function.Supplier<List<String>> lines) {
        // Deleting the save and putting a directory at its path makes any write to that file fail.
        Path save = world.resolve("playerdata").resolve(player + ".dat");
        try {
            Files.deleteIfExists(save);
            Files.createDirectories(save.resolve("blocked"));
            List<String> result = lines.get();
            // The inner directory must go before the save path, which is now a directory, can be
            // deleted.
            Files.delete(save.resolve("blocked"));
            Files.delete(save);
            return result;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
