/*
 * Runs HostTest's shared loaderRound under Fabric, checks the purchase and the hopper sale in its
 * output, and then checks that the client HUD mirrors the server balance.
 */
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
        ExampleHost host = host("fabric");
        List<String> lines = loaderRound(host);
        // The two audits, before and after the reload, report successive generations.
        find(lines, "Generation: 1");
        find(lines, "Generation: 2");
        find(lines, "You bought 1 x sybevex:autosell_chest for 50000.00. Balance: 10000.00");
        // 60000.00 minus the 50000.00 chest leaves 10000.00, and the five iron ingots sold by the
        // chest add 125.00.
        find(lines, "[Alex] Balance: 10125.00");
        // The HUD holds the same balance the server printed, after the ticks carried it over.
        assertEquals("10125.00", Money.format(BalanceHud.balance()));
        run(host, "join Bob");
        assertFalse(BalanceHud.isAvailable(), "the client left Alex's game: no balance until Bob's arrives");
    }
}
