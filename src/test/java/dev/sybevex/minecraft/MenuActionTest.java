/*
 * Covers MenuAction.encode, which packs a menu slot and a mouse button into one action id, and
 * click, which replays such an id on a given open menu for a player.
 */
package dev.sybevex.minecraft;

import static org.junit.jupiter.api.Assertions.*;

import example.ExampleHost;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuActionTest {
    @Test
    void encodeMapsSlotsAndButtonsAndRefusesTheRest() {
        // From these values, slots 0 to 44 map to slot*2+button (44*2+1=89), and slots 45 to 53
        // add 18 more (45*2+18=108, 53*2+1+18=125).
        assertEquals(0, MenuAction.encode(0, 0));
        assertEquals(89, MenuAction.encode(44, 1));
        assertEquals(108, MenuAction.encode(45, 0));
        assertEquals(125, MenuAction.encode(53, 1));
        // A negative slot, a slot past 53 or a button other than 0 or 1 gives -1.
        assertEquals(-1, MenuAction.encode(-1, 0));
        assertEquals(-1, MenuAction.encode(54, 0));
        assertEquals(-1, MenuAction.encode(3, 2));
    }

    @Test
    void clickTurnsButtonsIntoSlotClicksOnTheOpenMenuOnly(@TempDir Path world) throws IOException {
        ExampleHost host = new ExampleHost("neoforge", world, null, new ArrayList<String>()::add);
        host.line("join Alex");
        host.line("/shop");
        var player = host.player("Alex");
        var shop = player.containerMenu;
        // 90 falls between the two encoded ranges, so it is refused.
        assertFalse(MenuAction.click(shop, player, 90));
        // 21 decodes to slot 10 with button 1, which in the shop opens the Sell menu.
        assertTrue(MenuAction.click(shop, player, 21));
        assertEquals("SybeVex | Sell", player.menuTitle().getString());
        // The shop menu handle is no longer the player's open menu, so the click is refused.
        assertFalse(MenuAction.click(shop, player, 20));
    }
}
