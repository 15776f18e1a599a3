/*
 * Exercises RecipeEconomics on processing recipes, turning ingredients into ContextPricing inputs
 * and results into yields. processing handles item recipes through a tag resolver. processingGraph
 * also takes an item resolver and heat costs, and turns fluids into "@fluid/" nodes. Yields are
 * counted in millionths of a unit, and extra carries the heat cost. The last test pins the
 * messages for recipes these parsers refuse.
 */
package dev.sybevex.minecraft;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.sybevex.core.ContextPricing.Input;
import dev.sybevex.core.ContextPricing.Yield;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import org.junit.jupiter.api.Test;

class RecipeEconomicsTest {
    /**
     * Maps a heat_requirement name to its extra cost; "heated" adds 750.
     */
    static final Map<String, Long> HEAT = Map.of("heated", 750L);
    /**
     * Resolves an ingredient object through its item key only.
     */
    static final Function<JsonElement, List<String>> ITEMS = e -> List.of(e.getAsJsonObject().get("item").getAsString());

    static JsonObject json(String text) { return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject(); }

    static RecipeEconomics.Parsed graph(String text) {
        // Every tag resolves to the same two milk ids, whatever its name.
        return RecipeEconomics.processingGraph(json(text), ITEMS, tag -> List.of("c:milk", "x:milk"), HEAT, Map.of());
    }

    @Test
    void processingWithTagsAndChanceOutputs() {
        var parsed = RecipeEconomics.processing(json("{'type':'create:crushing','ingredients':[{'tag':'c:ores'}],"
                + "'results':[{'id':'x:crushed'},{'id':'x:nugget','count':2,'chance':0.25}]}"),
                tag -> List.of("x:ore_a", "x:ore_b"), Map.of());
        // The tag expands into alternative item ids that together count as one input of 1.
        assertEquals(List.of(new Input(List.of("x:ore_a", "x:ore_b"), 1)), parsed.inputs());
        // A count of 1 with no chance gives 1_000_000. A count of 2 with chance 0.25 gives
        // 2*0.25*1_000_000 = 500_000.
        assertEquals(List.of(new Yield("x:crushed", 1_000_000), new Yield("x:nugget", 500_000)), parsed.outputs());
        assertEquals(0, parsed.extra());
    }

    @Test
    void graphTurnsFluidsIntoNodesAndAddsHeat() {
        var parsed = graph("{'type':'create:mixing','heat_requirement':'heated','ingredients':[{'item':'x:dust'},"
                + "{'fluid':'minecraft:water','amount':250},{'fluid_tag':'c:milk','amount':1000}],"
                + "'results':[{'id':'x:molten','amount':500}]}");
        // Fluid inputs keep their amount and carry 1000 as an extra value. The fluid tag expands
        // through the tag resolver, each id prefixed with @fluid/.
        assertEquals(List.of(new Input(List.of("x:dust"), 1), new Input(List.of("@fluid/minecraft:water"), 250, 1000),
                new Input(List.of("@fluid/c:milk", "@fluid/x:milk"), 1000, 1000)), parsed.inputs());
        // A result with an amount is a fluid; 500 becomes 500_000 under the @fluid/ prefix.
        assertEquals(List.of(new Yield("@fluid/x:molten", 500_000)), parsed.outputs());
        assertEquals(750, parsed.extra());
    }

    @Test
    void sequencedAssemblySkipsTransitionalItemAndMultipliesLoops() {
        var parsed = graph("{'type':'create:sequenced_assembly','ingredient':{'item':'x:base'},"
                + "'transitional_item':{'id':'x:incomplete'},'loops':3,'sequence':["
                + "{'type':'create:deploying','ingredients':[{'item':'x:incomplete'},{'item':'x:cog'}],'results':[{'id':'x:incomplete'}]},"
                + "{'type':'create:deploying','keep_held_item':true,'ingredients':[{'item':'x:incomplete'},{'item':'x:wrench'}],'results':[{'id':'x:incomplete'}]},"
                + "{'type':'create:filling','ingredients':[{'item':'x:incomplete'},{'fluid':'minecraft:lava','amount':100}],'results':[{'id':'x:incomplete'}]}],"
                + "'results':[{'id':'x:done','chance':120},{'id':'x:scrap','chance':8}]}");
        // The transitional item is neither input nor output. The base is counted once and the cog
        // once per loop (3). The wrench is not counted because keep_held_item is set. The lava is
        // 100*3 = 300.
        assertEquals(List.of(new Input(List.of("x:base"), 1), new Input(List.of("x:cog"), 3),
                new Input(List.of("@fluid/minecraft:lava"), 300, 1000)), parsed.inputs());
        // The chances are weighed against their sum: 120/128 = 0.9375 gives 937_500, and 8/128 =
        // 0.0625 gives 62_500.
        assertEquals(List.of(new Yield("x:done", 937_500), new Yield("x:scrap", 62_500)), parsed.outputs());
    }

    @Test
    void refusalsNameTheMissingAdapter() {
        Function<String, List<String>> none = tag -> List.of();
        // An unknown recipe type is refused with its type in the message.
        assertEquals("Serializer needs adapter: x:y", assertThrows(IllegalArgumentException.class, () -> RecipeEconomics.processing(
                json("{'type':'x:y','ingredients':[{'item':'x:a'}],'results':[{'id':'x:b'}]}"), none, Map.of())).getMessage());
        // An ingredient with only a type is treated as custom.
        assertEquals("Custom ingredient needs adapter", assertThrows(IllegalArgumentException.class, () -> RecipeEconomics.processing(
                json("{'type':'create:milling','ingredients':[{'type':'x:compound'}],'results':[{'id':'x:b'}]}"), none, Map.of())).getMessage());
        // A result with an amount is a fluid, which processing refuses and leaves to the graph
        // variant.
        assertEquals("Fluid result needs graph adapter", assertThrows(IllegalArgumentException.class, () -> RecipeEconomics.processing(
                json("{'type':'create:mixing','ingredients':[{'item':'x:a'}],'results':[{'id':'x:f','amount':250}]}"), none, Map.of())).getMessage());
    }
}
