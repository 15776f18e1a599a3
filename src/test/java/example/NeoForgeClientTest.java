/*
 * Drives client hosts under NeoForge through the HUD, the inventory buttons, the styled shop
 * screens and the auto-sell chest screen and renderer. Screen output is searched for widget text,
 * positions and sizes.
 */
package example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The client jobs under NeoForge: its client subscribers, screen events, HUD layers and block-entity renderers. */
class NeoForgeClientTest extends HostTest {
    /**
     * Gives Alex 60000.00 and buys the auto-sell chest through the shop search.
     */
    private static final String[] BUY_CHEST = {"join Alex", "/shopadmin money Alex 60000.00", "/shop search autosell", "click 0", "click 2"};

    @Test
    void hudShowsTheBalanceAfterATradeAndATick() throws IOException {
        ExampleHost host = client("neoforge");
        run(host, BUY_CHEST);
        // The HUD shows the balance only after a tick; 60000.00 minus the chest's 50000.00 leaves
        // 10000.00.
        find(run(host, "tick", "screen"), "hud text \"Balance: 10000.00\" at 162,190");
        assertTrue(run(host, "join Bob", "screen").stream().noneMatch(line -> line.contains("hud text")), "Alex's balance left with his client");
    }

    @Test
    void inventoryButtonsForTheAdvertisedCommandsPlacedPerConfig() throws IOException {
        ExampleHost host = client("neoforge");
        List<String> lines = run(host, "join Alex", "inventory", "screen");
        // The two buttons are 90 wide and 94 apart (125 to 219).
        find(lines, "widget \"Shop\" at 125,211 90x20");
        find(lines, "widget \"Shop Admin\" at 219,211 90x20");
        Path config = world.resolve("client/config/sybevex-client.json");
        // The first run writes the client config with a default offset of 0.
        assertTrue(Files.readString(config).contains("\"horizontalOffset\": 0"));
        lines = run(host, "join Bob", "inventory", "screen", "press Shop", "screen");
        // Bob sees Shop Admin hidden and inactive at the origin.
        find(lines, "widget \"Shop Admin\" at 0,0 90x20 hidden inactive");
        // Pressing Shop opens the player's shop menu.
        find(lines, "[Bob] menu \"SybeVex | L1 | 0.0%\"");
        find(lines, "[Bob] screen StyledShopScreen");
        Files.writeString(config, "{\"horizontalOffset\": 10}");
        // An offset of 10 moves the Shop button from x 125 to 135.
        find(run(host, "as Alex", "inventory", "screen"), "widget \"Shop\" at 135,211 90x20");
    }

    @Test
    void shopMenusShowStyledWithTheBadgeAndBackAndHomeReachTheMenu() throws IOException {
        ExampleHost host = client("neoforge");
        List<String> lines = run(host, "join Alex", "/shop search autosell", "screen", "click 0");
        find(lines, "text \"N1 0.0%\" at 251,137");
        find(lines, "widget \"Home\" at 213,11 84x12");
        assertTrue(slot(run(host, "press Back"), 0).contains("sybevex:autosell_chest"), "100: back to the search");
        assertTrue(slot(run(host, "press Home"), 46).contains("Search: all"), "101: the whole catalogue, the search cleared");
    }

    @Test
    void chestScreenShowsItsTotalsAndButtonsAndTheRendererOpensTheLid() throws IOException {
        ExampleHost host = client("neoforge");
        run(host, BUY_CHEST);
        run(host, "close", "give iron_ingot 10", "place 1 64 1", "use 1 64 1", "click 55 shift");
        List<String> lines = run(host, "tick 10", "screen");
        find(lines, "screen AutoSellScreen \"Auto-Sell Chest\"");
        // Ten ingots shift-clicked in are worth 250.00.
        find(lines, "text \"Sale value: 250.00\"");
        find(lines, "text \"Balance: 10000.00\"");
        find(lines, "widget \"Mode: manual\" at 133,109 78x20");
        // The lid is fully open (1.00) while the screen is open.
        find(lines, "sybevex:autosell_chest at 1,64,1 lid 1.00");
        find(lines, "model chest_lid at 1,64,1 rotated -90.0");
        find(run(host, "press Sell", "press Mode: manual", "screen"), "widget \"Mode: automatic\"");
        // After closing and ten ticks the lid is back at 0.00.
        find(run(host, "close", "tick 10", "screen"), "sybevex:autosell_chest at 1,64,1 lid 0.00");
    }
}
