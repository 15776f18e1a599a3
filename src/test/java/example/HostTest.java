package example;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;

/** Drives the example host on a temporary world and searches what it printed. */
abstract class HostTest {
    /**
     * Every host built in one test shares this folder, which is how the restart tests reopen a
     * world.
     */
    @TempDir Path world;
    final List<String> out = new ArrayList<>();

    ExampleHost host(String loader) throws IOException { return new ExampleHost(loader, world, null, out::add); }

    /** A host on world/world, so that its client's folder (config/sybevex-client.json) is world/client. */
    ExampleHost client(String loader) throws IOException { return new ExampleHost(loader, world.resolve("world"), null, out::add); }

    List<String> run(ExampleHost host, String... lines) {
        // Clearing first makes each run return only the lines it produced. The copy stays fixed
        // while later runs reuse the list.
        out.clear();
        for (String line : lines) host.line(line);
        return List.copyOf(out);
    }

    /** Buys the auto-sell chest through /shop, reloads data packs, and a hopper feeds the chest in Mode (J3, J4, J9, J11). */
    List<String> loaderRound(ExampleHost host) {
        // The chest costs 50000.00, so 60000.00 leaves 10000.00 to check against.
        return run(host, "join Alex", "/shopadmin money Alex 60000.00", "/shopadmin audit minecraft:stone", "reload",
                "/shopadmin audit minecraft:stone", "/shop search autosell", "click 0", "click 2", "close", "place 1 64 1",
                "use 1 64 1", "button 1", "close", "insert 1 64 1 iron_ingot 5", "tick 40", "/balance");
    }

    static String find(List<String> lines, String fragment) {
        // The failure message shows at most the first 8 lines.
        return lines.stream().filter(l -> l.contains(fragment)).findFirst()
                .orElseThrow(() -> new AssertionError(fragment + " not in " + lines.subList(0, Math.min(8, lines.size()))));
    }

    /**
     * The trailing space and two leading spaces match a whole slot number: slot 0 matches "  0
     * minecraft:..." but not "  10 ...".
     */
    static String slot(List<String> lines, int slot) { return find(lines.stream().map(l -> l + " ").toList(), "  " + slot + " "); }
}
