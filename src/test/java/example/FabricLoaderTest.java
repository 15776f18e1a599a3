package example;

import static org.junit.jupiter.api.Assertions.*;

import dev.sybevex.core.Money;
import dev.sybevex.fabric.client.BalanceHud;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The Fabric start: fabric.mod.json's entry points, Fabric API's events, hoppers through the chest's faces, the HUD sync. */
class FabricLoaderTest extends HostTest {

    @Test
    void serverJobsRunUnderFabricAndTicksSyncTheBalanceHud() throws IOException {
        List<String> lines = loaderRound(host("fabric"));
        find(lines, "Generation: 1");
        find(lines, "Generation: 2");
        find(lines, "You bought 1 x sybevex:autosell_chest for 50000.00. Balance: 10000.00");
        find(lines, "[Alex] Balance: 10125.00");
        assertEquals("10125.00", Money.format(BalanceHud.balance()));
    }

    /** Without the mixin runtime the inventory and navigation buttons cannot place themselves; the HUD and the chest screen run. */
    @Test
    void clientSaysWhatNeedsTheMixinRuntime() throws IOException {
        ExampleHost host = client("fabric");
        find(run(host, "join Alex", "inventory", "screen"), "(needs the mixin runtime: class net.minecraft.client.gui.screens.inventory."
                + "InventoryScreen cannot be cast to class dev.sybevex.fabric.client.mixin.ContainerPosition)");
        List<String> lines = run(host, "/shopadmin money Alex 60000.00", "/shop search autosell", "click 0", "click 2", "close",
                "place 1 64 1", "use 1 64 1", "tick", "screen");
        find(lines, "screen AutoSellScreen");
        find(lines, "widget \"Sell\" at 215,109 78x20 inactive");
        find(lines, "hud text \"Balance: 10000.00\"");
        find(lines, "sybevex:autosell_chest at 1,64,1 lid 0.10");
    }
}
