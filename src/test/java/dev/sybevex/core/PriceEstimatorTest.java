/*
 * Checks PriceEstimator.estimate, which combines imported prices, anchor prices and recipes into a
 * buy and sell estimate per item. Anchors override everything else. A recipe whose inputs are all
 * priced costs its inputs plus 12% overhead plus processing, divided by the output count and
 * rounded up. The imported price is only a fallback. Buy is raised to at least 4, and sell is a
 * quarter of the input share.
 */
package dev.sybevex.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class PriceEstimatorTest {
    @SafeVarargs
    static PriceEstimator.Recipe recipe(String output, int count, long processing, List<String>... ingredients) {
        return new PriceEstimator.Recipe(output, count, java.util.Arrays.asList(ingredients), processing);
    }

    @Test
    void anchorsWinAndImportedPricesAreFallbacks() {
        var recipes = List.of(recipe("a:ingot", 1, 0, List.of("a:ore")), recipe("a:gear", 1, 0, List.of("a:unknown")));
        var result = PriceEstimator.estimate(Map.of("a:ore", 100L, "a:ingot", 1000L, "a:gear", 300L, "a:cheap", 2L),
                Map.of("a:ingot", 700L), recipes);
        // The ingot anchor 700 beats both the imported 1000 and the ore recipe; sell is 700 / 4 =
        // 175.
        assertEquals(new PriceEstimator.Estimate(700, 175, 0, false), result.get("a:ingot"));
        // The gear recipe needs an unpriced input, so the imported 300 stays.
        assertEquals(new PriceEstimator.Estimate(300, 75, 0, false), result.get("a:gear"));
        // The imported 2 is lifted to the minimum 4, with sell 1.
        assertEquals(new PriceEstimator.Estimate(4, 1, 0, false), result.get("a:cheap"));
    }

    @Test
    void recipeImprovesImportedPriceWithOverheadAndCount() {
        var recipes = List.of(recipe("a:ingot", 1, 0, List.of("a:ore")),
                recipe("a:plate", 3, 10, List.of("a:ingot"), List.of("a:ingot")));
        // The recipe result replaces the imported price whether it is lower (ingot 1000 to 112) or
        // higher (plate 1 to 87). The 27 is 12% of 224 = 26.88, rounded up. The third field is 1
        // for the ingot and 2 for the plate made from it.
        var result = PriceEstimator.estimate(Map.of("a:ore", 100L, "a:ingot", 1000L, "a:plate", 1L), Map.of(), recipes);
        // 100 + 12% overhead
        assertEquals(new PriceEstimator.Estimate(112, 25, 1, true), result.get("a:ingot"));
        // (224 + 10 + 27) / 3 rounded up; sell a quarter of the input share
        assertEquals(new PriceEstimator.Estimate(87, 18, 2, true), result.get("a:plate"));
    }

    @Test
    void tagAlternativesTakeCheapestAndMinimumIsFour() {
        var recipes = List.of(recipe("a:stick", 1, 0, List.of("a:oak", "a:birch")), recipe("a:pinch", 9, 0, List.of("a:dust")));
        var result = PriceEstimator.estimate(Map.of("a:oak", 40L, "a:birch", 20L, "a:stick", 1L, "a:dust", 4L, "a:pinch", 1L),
                Map.of(), recipes);
        // The cheaper birch 20 plus 12% is 22.4, rounded up to 23; sell is 20 / 4 = 5.
        assertEquals(new PriceEstimator.Estimate(23, 5, 1, true), result.get("a:stick"));
        // One dust at 4 plus overhead, split over nine pinches, falls below 4, so the minimum
        // applies.
        assertEquals(new PriceEstimator.Estimate(4, 1, 1, true), result.get("a:pinch"));
    }

    @Test
    void craftableImportDoesNotPinItsLoop() {
        var recipes = List.of(recipe("a:planks", 1, 0, List.of("a:log")), recipe("a:planks", 1, 0, List.of("a:block")),
                recipe("a:block", 1, 0, List.of("a:planks")));
        var result = PriceEstimator.estimate(Map.of("a:log", 100L, "a:planks", 50L, "a:block", 4L), Map.of(), recipes);
        // Planks come from logs: 100 plus 12% = 112. The block is priced from that: 112 * 1.12 =
        // 125.44, rounded up to 126. The planks' imported 50 is not used, which would have made
        // the block 56.
        assertEquals(112, result.get("a:planks").buy());
        assertEquals(126, result.get("a:block").buy());
    }
}
