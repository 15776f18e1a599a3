/*
 * Checks CompletionPricing.complete, which keeps existing products and prices missing items
 * through recipe routes, adding the 18% fee and then a per-item surcharge. When no route applies
 * it falls back to a base price plus an anchor surcharge. It breaks a cycle of routes by seeding
 * the cheaper base, and it leaves out excluded items. The capped addition helper is checked as
 * well.
 */
package dev.sybevex.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class CompletionPricingTest {
    /**
     * Builds a route that consumes one of the input and yields the given units of output;
     * 1_000_000 units make one item, so 2_000_000 yields two.
     */
    static ContextPricing.Route route(String id, String input, String output, long units) {
        return new ContextPricing.Route(id, List.of(new ContextPricing.Input(List.of(input), 1)),
                List.of(new ContextPricing.Yield(output, units)), 0, false, false);
    }

    @Test
    void missingItemsPricedFromRoutesOrEstimatedAcquisition() {
        var existing = Map.of("a:ore", new Product(100, -1, true, false));
        var bases = Map.of("a:ingot", 500L, "a:dust", 300L, "a:wild", 50L, "a:skip", 70L);
        var surcharges = Map.of("a:wild", 1L, "a:ingot", 3L);
        var anchorSurcharges = Map.of("a:wild", 7L, "a:ingot", 9L);
        var routes = List.of(route("dust", "a:ingot", "a:dust", 2_000_000L), route("ingot", "a:ore", "a:ingot", 1_000_000L));
        var result = CompletionPricing.complete(existing, bases, surcharges, anchorSurcharges, routes, Set.of("a:skip"));
        // The ingot comes from ore at 100: the fee gives 118, then its ordinary surcharge 3 makes
        // 121. Its anchor surcharge 9 and its base 500 are not used.
        assertEquals(new Product(121, -1, true, false), result.products().get("a:ingot"));
        assertEquals(new CompletionPricing.Evidence("COMPLETED_RECIPE", 118, 3, "ingot"), result.evidence().get("a:ingot"));
        // 121 * 1.18 = 142.78 -> 143 for two items -> 72 each
        assertEquals(new CompletionPricing.Evidence("COMPLETED_RECIPE", 72, 0, "dust"), result.evidence().get("a:dust"));
        // With no route, the wild item takes its base 50 plus its anchor surcharge 7, not the
        // ordinary surcharge 1.
        assertEquals(57, result.products().get("a:wild").buy());
        assertEquals(new CompletionPricing.Evidence("ESTIMATED_ACQUISITION", 50, 7, ""), result.evidence().get("a:wild"));
        // Existing entries pass through unchanged, and excluded items get no product even when
        // they have a base price.
        assertEquals(existing.get("a:ore"), result.products().get("a:ore"));
        assertFalse(result.products().containsKey("a:skip"));
    }

    @Test
    void cycleSeedsCheapestAnchorAndPricesTheRest() {
        var routes = List.of(route("x", "a:y", "a:x", 1_000_000L), route("y", "a:x", "a:y", 1_000_000L));
        var result = CompletionPricing.complete(Map.of(), Map.of("a:x", 400L, "a:y", 100L),
                Map.of("a:x", 5L), Map.of("a:y", 2L), routes, Set.of());
        // The two items need each other, so the cheaper base, y at 100, seeds the cycle with its
        // anchor surcharge 2. x is then priced from y by recipe, and its base 400 is ignored.
        assertEquals(new CompletionPricing.Evidence("CYCLIC_ACQUISITION_ESTIMATE", 100, 2, ""), result.evidence().get("a:y"));
        assertEquals(102, result.products().get("a:y").buy());
        // 102 * 1.18 = 120.36 -> 121, plus the item surcharge 5
        assertEquals(new CompletionPricing.Evidence("COMPLETED_RECIPE", 121, 5, "x"), result.evidence().get("a:x"));
        assertEquals(126, result.products().get("a:x").buy());
    }

    @Test
    void addCapsAndRejectsNegatives() {
        // add sums two amounts, saturates at Money.MAX instead of overflowing, and refuses a
        // negative operand on either side.
        assertEquals(15, CompletionPricing.add(10, 5));
        assertEquals(Money.MAX, CompletionPricing.add(Money.MAX, 1));
        assertThrows(IllegalArgumentException.class, () -> CompletionPricing.add(-1, 0));
        assertThrows(IllegalArgumentException.class, () -> CompletionPricing.add(0, -1));
    }
}
