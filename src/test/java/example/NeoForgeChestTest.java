/*
 * Covers the auto-sell chest under NeoForge. Each test first replays SOLD on a fresh host and then
 * starts a second host on the same world, so only saved state carries over. The tests cover
 * selling by button and automatically, refusing other players, and failing closed when saved state
 * disagrees.
 */
package example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class NeoForgeChestTest extends HostTest {
    /**
     * Buys the chest, places and opens it, shift-clicks ten iron ingots in, presses button 0 and
     * then button 1, and quits.
     */
    private static final String[] SOLD = {"join Alex", "/shopadmin money Alex 60000.00", "/shop search autosell", "click 0", "click 2",
            "give iron_ingot 10", "place 1 64 1", "use 1 64 1", "click 55 shift", "button 0", "button 1", "quit"};

    @Test
    void ownerSellsByButtonAndAutomaticallyAcrossARestartAndBreakingDropsTheRest() throws IOException {
        List<String> sold = run(host("neoforge"), SOLD);
        // Ten ingots sold for 250.00, which is 25.00 each.
        assertTrue(sold.contains("[Alex] Chest: sale completed for 250.00."), () -> String.join("\n", sold));
        // The second host reads the world the first one saved.
        ExampleHost host = host("neoforge");
        List<String> lines = run(host, "join Alex", "use 1 64 1", "insert 1 64 1 iron_ingot 5", "tick 40", "/balance", "button 1",
                "insert 1 64 1 diamond 2", "tick 40", "close", "break 1 64 1");
        // Slot 0 shows the five inserted ingots.
        assertTrue(lines.contains("  0 minecraft:iron_ingot x5 \"Iron Ingot\""));
        // 10000.00 plus 250.00 from the button sale, plus 125.00 from the automatic sale of five
        // ingots after the restart.
        assertTrue(lines.contains("[Alex] Balance: 10375.00"), () -> String.join("\n", lines));
        // After button 1 the diamonds stay unsold, so breaking the chest drops them together with
        // the chest item.
        assertEquals(List.of("  dropped minecraft:diamond x2", "  dropped sybevex:autosell_chest x1"), lines.subList(lines.size() - 2, lines.size()));
        // Breaking also removes the block entity.
        assertNull(host.server().overworld().getBlockEntity(new BlockPos(1, 64, 1)));
    }

    @Test
    void anotherPlayerIsRefusedEvenAsOperator() throws IOException {
        run(host("neoforge"), SOLD);
        ExampleHost host = host("neoforge");
        // Operator rights do not open another player's chest.
        assertEquals("[Bob] SybeVex: This chest belongs to another player.", run(host, "join Bob op", "use 1 64 1").getLast());
        // No container opens, so Bob's open menu stays his inventory.
        assertSame(host.player("Bob").inventoryMenu, host.player("Bob").containerMenu);
    }

    @Test
    void chestAheadOfTheStoreCheckpointFailsClosed() throws IOException {
        run(host("neoforge"), SOLD);
        Path state = world.resolve("sybevex/state.properties");
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(state)) { properties.load(in); }
        // Removing every chestsale. key leaves the chest ahead of the store's saved checkpoint;
        // the assertion also proves such keys were written.
        assertTrue(properties.keySet().removeIf(key -> key.toString().startsWith("chestsale.")));
        try (OutputStream file = Files.newOutputStream(state)) { properties.store(file, null); }
        ExampleHost host = host("neoforge");
        List<String> lines = run(host, "join Alex", "use 1 64 1", "insert 1 64 1 iron_ingot 5", "tick 40", "use 1 64 1");
        assertTrue(lines.contains("[Alex] SybeVex: Chest checkpoint mismatch; contact an administrator."), () -> String.join("\n", lines));
        assertTrue(lines.contains("  not accepted minecraft:iron_ingot x5"), "the hopper's faces close, nothing thrown into its tick");
        assertEquals("[Alex] SybeVex: Chest paused by an error; check the server log.", lines.getLast());
        // The chest refuses to open, so Alex stays on his inventory menu.
        assertSame(host.player("Alex").inventoryMenu, host.player("Alex").containerMenu);
    }
}
