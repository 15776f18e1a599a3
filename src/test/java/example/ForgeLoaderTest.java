/*
 * Runs the shared loaderRound under Forge and restarts on the same world to show the sales state
 * persists. Also drives a client host to show screens and the chest renderer working through
 * Forge's events.
 */
package example;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The Forge start: SybeVexForge with its subscribers, Forge's events, and hoppers through the attached item capability. */
class ForgeLoaderTest extends HostTest {

    @Test
    void serverJobsRunUnderForgeAcrossARestart() throws IOException {
        ExampleHost host = host("forge");
        List<String> lines = loaderRound(host);
        find(lines, "Generation: 1");
        find(lines, "Generation: 2");
        find(lines, "You bought 1 x sybevex:autosell_chest for 50000.00. Balance: 10000.00");
        find(lines, "[Alex] Balance: 10125.00");
        run(host, "quit");
        // A new host on the same world stands in for a restart. Four more ingots at 25.00 each
        // (five gave 125.00) raise 10125.00 to 10225.00.
        find(run(host("forge"), "join Alex", "insert 1 64 1 iron_ingot 4", "tick 40", "/balance"), "[Alex] Balance: 10225.00");
    }

    @Test
    void clientScreensOpenThroughForgesScreenEventsAndClientSetup() throws IOException {
        // client puts the world one folder down, so the client config has its own folder beside
        // it.
        List<String> lines = run(client("forge"), "join Alex", "/shopadmin money Alex 60000.00", "/shop search autosell", "click 0",
                "click 2", "screen", "close", "place 1 64 1", "use 1 64 1", "tick 10", "screen");
        find(lines, "screen StyledShopScreen");
        find(lines, "widget \"Back\" at 129,11 80x12");
        find(lines, "screen AutoSellScreen \"Auto-Sell Chest\"");
        // Placing and using the chest opens its lid, which the renderer draws rotated.
        find(lines, "model chest_lid at 1,64,1 rotated -90.0");
    }
}
