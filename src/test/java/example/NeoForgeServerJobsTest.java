/*
 * Drives an example host under NeoForge with the same input lines ExampleHost.line reads. It
 * checks the echoed chat, menu and inventory lines, the files in the world folder and the state
 * ShopRuntime exposes. Each test gets its host from host on the base class's world folder. The
 * restart test builds two hosts on one folder, so the second host reads what the first saved.
 */
package example;

import static org.junit.jupiter.api.Assertions.*;

import dev.sybevex.core.Economy;
import dev.sybevex.core.Money;
import dev.sybevex.minecraft.ShopRuntime;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

/** Server jobs J1-J6 and J17-J19 under NeoForge, driven through the example host. */
class NeoForgeServerJobsTest extends HostTest {

    @Test
    void startRegistersContentWiresCommandsAndWritesTheEconomy() throws IOException {
        ExampleHost host = host("neoforge");
        Identifier chest = Identifier.parse("sybevex:autosell_chest");
        // One id must be registered four times: as the item, its block, the block entity type and
        // the menu type.
        assertTrue(BuiltInRegistries.ITEM.containsKey(chest) && BuiltInRegistries.BLOCK.containsKey(chest)
                && BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(chest) && BuiltInRegistries.MENU.containsKey(chest));
        // Each command is looked up as a direct child of the dispatcher's root, so only top-level
        // literals count.
        for (String command : List.of("shop", "balance", "shopadmin", "ah", "ahadmin"))
            assertNotNull(host.server().getCommands().getDispatcher().getRoot().getChild(command), command);
        // These files must exist right after start, before any player has joined.
        for (String file : List.of("economy-rules.json", "state.properties", "economy-audit.json"))
            assertTrue(Files.exists(world.resolve("sybevex").resolve(file)), file);
        // The content's only price for planks is its recipe: a quarter of an oak log (20.00) and the crafting costs.
        assertEquals(590, ShopRuntime.get(host.server()).product("minecraft:oak_planks").buy());
    }

    @Test
    void catalogueListsSearchesFiltersPagesAndTogglesMode() throws IOException {
        ExampleHost host = host("neoforge");
        List<String> all = run(host, "join Alex", "/shop");
        assertTrue(find(all, "minecraft:cobblestone x1").contains("Buy: 5.00 | ENABLED"));
        // Operator-only and spawn-egg items must stay out of the player's catalogue.
        assertTrue(all.stream().noneMatch(l -> l.contains("minecraft:command_block") || l.contains("pig_spawn_egg")));
        // The accented, upper-case query is expected to still find four products, so the search
        // has to ignore case and accents.
        assertTrue(slot(run(host, "/shop search IRÓN"), 48).contains("4 products"));
        List<String> mod = run(host, "/shop mod example");
        assertTrue(slot(mod, 47).contains("Mod: example") && mod.stream().noneMatch(l -> l.contains(" minecraft:stick")));
        // A page past the end is expected to show the last page, here 1 of 1.
        assertTrue(slot(run(host, "/shop page 9"), 48).contains("Page 1/1"));
        assertTrue(slot(run(host, "click 47"), 47).contains("Mod: example"));
        assertTrue(find(run(host, "click 46"), "menu ").contains("SybeVex | Search"));
        // type sets the anvil name, so this enters tin as the search text, and slot 2 confirms it.
        List<String> searched = run(host, "type tin", "click 2");
        assertTrue(slot(searched, 48).contains("6 products") && slot(searched, 46).contains("Search: tin"));
        assertTrue(slot(run(host, "click 49"), 49).contains("Sell mode"));
    }

    @Test
    void tradeBuysAndSellsDurablyAndRefuses() throws IOException {
        ExampleHost host = host("neoforge");
        run(host, "join Alex", "/shopadmin money Alex 500.00", "/shop");
        // Slot 10 holds cobblestone, and 10 units at 5.00 cost 50.00, which leaves 450.00 of the
        // 500.00.
        List<String> bought = run(host, "click 10", "type 10", "click 2", "inv");
        find(bought, "You bought 10 x minecraft:cobblestone for 50.00. Balance: 450.00");
        find(bought, "0 minecraft:cobblestone x10");
        // The host writes player files only when a player leaves. This file exists while Alex is
        // still online, so the trade itself saved the player.
        assertTrue(Files.exists(world.resolve("playerdata").resolve(host.player("Alex").getStringUUID() + ".dat")));
        // A right click opens the sell side, and right after the purchase it is refused by the
        // wait between operations.
        find(run(host, "click 10 right", "type 4", "click 2"), "Wait a moment between operations.");
        // Five ticks later the sale goes through: 4 units bring 4.80, and 450.00 + 4.80 = 454.80.
        List<String> sold = run(host, "tick 5", "click 2", "/shop level");
        find(sold, "You sold 4 x minecraft:cobblestone for 4.80. Balance: 454.80");
        find(sold, "Reserve: 1999");
        find(run(host, "/shop", "click 2", "click 2"), "Complete this advancement first: Smelt an iron ingot");
        // tick 5 lets the wait between operations pass again before the retry.
        find(run(host, "grant minecraft:story/smelt_iron", "tick 5", "click 2"), "You bought 1 x example:machine for 248.20");
        run(host, "join Bob", "/shop");
        // Bob starts at 0.00, so he cannot pay for the product on slot 16.
        find(run(host, "click 16", "click 2"), "Balance/price out of bounds.");
        run(host, "as Alex", "/shopadmin price minecraft:cobblestone buy 6.00", "as Bob");
        // Bob's quote is still open when Alex changes a price, so Bob's confirmation asks for a
        // review instead of trading.
        find(run(host, "click 2"), "The economy was updated. Review and confirm the new quote.");
    }

    @Test
    void reloadWorksOutPricesAgainAndPlayerTicksSyncTheBalanceHud() throws IOException {
        // Alex gets 10.00 and buys one cobblestone for 5.00, and the tick carries the new balance
        // to the client HUD. The two audits are split by a reload.
        List<String> lines = run(host("neoforge"), "join Alex", "/shopadmin money Alex 10", "/shop", "click 10", "click 2", "tick",
                "/shopadmin audit minecraft:stone", "reload", "/shopadmin audit minecraft:stone");
        // The reload is expected to raise the price generation from 1 to 2.
        find(lines, "Generation: 1");
        find(lines, "Generation: 2");
        // 5.00 is what is left of the 10.00 after the purchase.
        assertEquals("5.00", Money.format(dev.sybevex.neoforge.client.BalanceHud.balance()));
    }

    @Test
    void balanceAndSellerLevelReport() throws IOException {
        ExampleHost host = host("neoforge");
        List<String> lines = run(host, "join Alex", "/shopadmin money Alex 12.34", "/balance", "/shop level");
        find(lines, "[Alex] Balance: 12.34");
        find(lines, "Seller Alex | Level 1/10 | Progress: 0.0%");
        find(lines, "Next level: sell 400000.00 in total and reach 1 days since the first sale. Days reached: 0.");
    }

    @Test
    void adminMenusEditPricesPoliciesAndAutomaticPrice() throws IOException {
        ExampleHost host = host("neoforge");
        run(host, "join Alex", "/shopadmin edit minecraft:dirt");
        assertTrue(slot(run(host, "click 11"), 20).contains("Current buy: 12.50"));
        find(run(host, "click 21"), "menu \"SybeVex | Buy price\"");
        // 7.5 is typed into the anvil and stored as 7.50.
        List<String> typed = run(host, "type 7.5", "click 2");
        find(typed, "Price saved: 7.50");
        assertTrue(slot(typed, 20).contains("Current buy: 7.50"));
        // Slots 19, 41 and 42 each flip one setting: buy disabled, automatic price, global
        // policies off.
        assertTrue(slot(run(host, "click 19"), 19).contains("Buy: DISABLED"));
        assertTrue(slot(run(host, "click 41"), 41).contains("Current setting: automatic"));
        assertTrue(slot(run(host, "click 42"), 42).contains("Policies: OFF"));
        assertTrue(slot(run(host, "/shopadmin"), 1).contains("example:infused_tin"));
    }

    @Test
    void adminCommandsChangeWhatTheyNameAndRefuseOthers() throws IOException {
        ExampleHost host = host("neoforge");
        run(host, "join Alex", "join Bob", "as Alex");
        List<String> lines = run(host, "/shopadmin price minecraft:stick sell 1.00", "/shopadmin enable minecraft:stick sell false",
                "/shopadmin lot minecraft:stone 16", "/shopadmin money Bob 3", "/shopadmin audit minecraft:stick",
                "/shopadmin auto minecraft:stone", "/shopadmin policies false", "/shopadmin level Bob",
                "/shopadmin leveluuid " + UUID.randomUUID(), "/shopadmin rescan", "/shopadmin pending",
                "/shopadmin resolve " + host.player("Bob").getUUID() + " after");
        find(lines, "Sale lot saved: 16 units.");
        find(lines, "Balance of Bob = 3.00");
        find(lines, "Policy of minecraft:stick: BUY_AND_SELL");
        find(lines, "Automatic policy restored.");
        find(lines, "Global policies saved: false");
        find(lines, "Seller Bob | Level 1/10");
        find(lines, "There is no saved account for that UUID.");
        // A rescan of this content is expected to list 45 items.
        find(lines, "Catalogue updated: 45 items.");
        find(lines, "Pending operations: 0");
        // Bob's transactions cannot be reconciled while he is online.
        find(lines, "Disconnect the player before reconciling.");
        assertFalse(ShopRuntime.get(host.server()).product("minecraft:stick").sellEnabled());
        // Bob has no admin rights, so shopadmin is expected to be unknown to him.
        find(run(host, "as Bob", "/shopadmin money Bob 100"), "[Bob] error: Unknown or incomplete command");
    }

    @Test
    void integrationHooksTakeEffect() throws IOException {
        ExampleHost host = host("neoforge");
        ShopRuntime shop = ShopRuntime.get(host.server());
        run(host, "join Alex", "/shopadmin money Alex 100", "/shop", "click 10", "click 2");
        // NeoForge's hook adds an fml compound to level.dat, and 1 << 20 caps the read at 1 MiB.
        assertTrue(NbtIo.readCompressed(world.resolve("level.dat"), NbtAccounter.create(1 << 20)).getCompound("fml").isPresent(),
                "NeoForge's level data hook");
        // A predicate that accepts no stack makes every trade need an item adapter.
        shop.setSafeStackPredicate(stack -> false);
        find(run(host, "tick 5", "/shop", "click 10", "click 2"), "This item needs an adapter to trade its special data.");
        // Only the sybevex.use node is denied, and that alone closes the shop.
        shop.setPermissionProvider((source, node) -> !node.equals("sybevex.use"));
        find(run(host, "/shop"), "You don't have permission to use the shop.");
        // This economy reports 4200 hundredths for every player, which /balance shows as 42.00.
        shop.setEconomyProvider(new Economy() {
            public long balance(UUID player) { return 4200; }
            public void setBalance(UUID player, long amount) {}
            public Pending prepare(UUID p, String i, int q, boolean b, long t) { throw new IllegalStateException(); }
            public void finish(UUID transaction) {}
            public Map<UUID, Pending> pending() { return Map.of(); }
            public void resolve(UUID transaction, boolean completed) {}
        });
        find(run(host, "/balance"), "[Alex] Balance: 42.00");
    }

    @Test
    void stateSurvivesRestartAndCorruptDataStopsTheStart() throws IOException {
        ExampleHost first = host("neoforge");
        // The first run gives 500.00, reprices dirt to 9.00 and buys one cobblestone for 5.00,
        // then quit saves the players and blocks.
        run(first, "join Alex", "/shopadmin money Alex 500.00", "/shopadmin price minecraft:dirt buy 9.00", "/shop", "click 10", "click 2", "quit");
        ExampleHost second = host("neoforge");
        List<String> lines = run(second, "join Alex", "/balance", "inv", "/shopadmin audit minecraft:dirt");
        // 500.00 - 5.00 = 495.00 is read back after the restart.
        find(lines, "[Alex] Balance: 495.00");
        find(lines, "0 minecraft:cobblestone x1");
        // The 9.00 admin price survives the restart as 900 hundredths.
        assertEquals(900, ShopRuntime.get(second.server()).product("minecraft:dirt").buy());
        run(second, "quit");
        // A balance that is not a number makes the saved state unreadable, so the next start has
        // to fail.
        Files.writeString(world.resolve("sybevex/state.properties"), "schema=6\nbalance.x=oops\n");
        assertThrows(IllegalStateException.class, () -> host("neoforge"));
    }

    @Test
    void messagesFollowThePlayersLanguage() throws IOException {
        ExampleHost host = host("neoforge");
        // Each player's client language picks the message language: es_es gives Spanish and en_us
        // gives English.
        List<String> lines = run(host, "join Ana es_es", "/balance", "join Ben en_us", "/balance");
        find(lines, "[Ana] Saldo: 0.00");
        find(lines, "[Ben] Balance: 0.00");
    }
}
