package example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeChestTest {
    private static final String SOLD = """
            join Alex
            /shopadmin money Alex 60000.00
            /shop search autosell
            click 0
            click 2
            give iron_ingot 10
            place 1 64 1
            use 1 64 1
            click 55 shift
            button 0
            button 1
            quit""";

    @TempDir Path world;
    final List<String> out = new ArrayList<>();

    private ExampleHost run(String lines) throws IOException {
        ExampleHost host = new ExampleHost("neoforge", world, null, out::add);
        for (String line : lines.split("\n")) host.line(line);
        return host;
    }

    @Test
    void ownerSellsByButtonAndAutomaticallyAcrossARestartAndBreakingDropsTheRest() throws IOException {
        run(SOLD);
        assertTrue(out.contains("[Alex] Chest: sale completed for 250.00."), () -> String.join("\n", out));
        ExampleHost host = run("""
                join Alex
                use 1 64 1
                insert 1 64 1 iron_ingot 5
                tick 40
                /balance
                button 1
                insert 1 64 1 diamond 2
                tick 40
                close
                break 1 64 1""");
        assertTrue(out.contains("  0 minecraft:iron_ingot x5 \"Iron Ingot\""));
        assertTrue(out.contains("[Alex] Balance: 10375.00"), () -> String.join("\n", out));
        assertEquals(List.of("  dropped minecraft:diamond x2", "  dropped sybevex:autosell_chest x1"), out.subList(out.size() - 2, out.size()));
        assertNull(host.server().overworld().getBlockEntity(new BlockPos(1, 64, 1)));
    }

    @Test
    void anotherPlayerIsRefusedEvenAsOperator() throws IOException {
        run(SOLD);
        ExampleHost host = run("join Bob op\nuse 1 64 1");
        assertEquals("[Bob] SybeVex: This chest belongs to another player.", out.getLast());
        assertSame(host.player("Bob").inventoryMenu, host.player("Bob").containerMenu);
    }

    @Test
    void chestAheadOfTheStoreCheckpointFailsClosed() throws IOException {
        run(SOLD);
        Path state = world.resolve("sybevex/state.properties");
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(state)) { properties.load(in); }
        assertTrue(properties.keySet().removeIf(key -> key.toString().startsWith("chestsale.")));
        try (OutputStream file = Files.newOutputStream(state)) { properties.store(file, null); }
        ExampleHost host = run("join Alex\nuse 1 64 1\ntick 40\nuse 1 64 1");
        assertTrue(out.contains("[Alex] SybeVex: Chest checkpoint mismatch; contact an administrator."), () -> String.join("\n", out));
        assertEquals("[Alex] SybeVex: Chest paused by an error; check the server log.", out.getLast());
        assertSame(host.player("Alex").inventoryMenu, host.player("Alex").containerMenu);
    }
}
