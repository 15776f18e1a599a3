/*
 * Checks ContextPricing.calculate, which prices target items from root products through their
 * cheapest route. Buy gets an 18% assembly fee, and sell is a quarter of buy, capped by a quarter
 * of the manufacturing cost and by any root sell price. Reusable, machine and uncertain items get
 * sell disabled, fixed items keep their root product, and items without a resolvable route are
 * reported. The helpers assembledCost, cost, conflicts and compressionProducts are checked
 * separately.
 */
package dev.sybevex.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class ContextPricingTest {
    /**
     * One item expressed in route units, so a yield of 9 * ITEM stands for nine items.
     */
    static final long ITEM = 1_000_000L;

    /**
     * Builds a one-input route with no fixed cost; reusable and machine are the route's two
     * trailing flags.
     */
    static ContextPricing.Route route(String id, String input, int count, String output, long units,
                                      boolean reusable, boolean machine) {
        return new ContextPricing.Route(id, List.of(new ContextPricing.Input(List.of(input), count)),
                List.of(new ContextPricing.Yield(output, units)), 0, reusable, machine);
    }

    /**
     * The short form names the route input>output and leaves both flags off.
     */
    static ContextPricing.Route route(String input, int count, String output, long units) {
        return route(input + ">" + output, input, count, output, units, false, false);
    }

    /**
     * A buy-only product: sell is -1 and disabled.
     */
    static Product buy(long cents) { return new Product(cents, -1, true, false); }

    @Test
    void cheapestRouteWinsWithFeeAndManufacturingSellCap() {
        var roots = Map.of("a:ore", buy(100), "a:coal", buy(1000));
        var routes = List.of(route("a:coal", 1, "a:ingot", ITEM), route("a:ore", 1, "a:ingot", ITEM));
        var result = ContextPricing.calculate(Set.of("a:ingot"), roots, routes, Set.of());
        // 100 * 1.18 = 118; quarter 29 capped by a quarter of the manufacturing cost (25)
        assertEquals(new Product(118, 25, true, true), result.products().get("a:ingot"));
        // The ore root is returned too, although it is not a target, now with sell 25 (a quarter
        // of its buy) and sell enabled.
        assertEquals(new Product(100, 25, true, true), result.products().get("a:ore"));
        // The two extra empty sets and a quantum of 10 round the assembled buy up from 118 to 120,
        // and bring the sell of 25 down to 20, a multiple of 10.
        var tenths = ContextPricing.calculate(Set.of("a:ingot"), roots, routes, Set.of(), Set.of(), 10);
        assertEquals(new Product(120, 20, true, true), tenths.products().get("a:ingot"));
    }

    @Test
    void assembledCostAddsFeeAndRoundsUp() {
        var plain = route("a:x", 1, "a:y", ITEM);
        // A route built with the extra trailing flag set, called packed here, uses a 10% fee
        // instead: 100 gives 110, and 101 gives 111.1, rounded up to 112.
        var packed = new ContextPricing.Route("p", plain.inputs(), plain.outputs(), 0, false, false, true);
        // 101 * 1.18 = 119.18 rounds up to 120; a quantum of 10 also turns 118 into 120.
        assertEquals(118, ContextPricing.assembledCost(plain, 100));
        assertEquals(120, ContextPricing.assembledCost(plain, 101));
        assertEquals(120, ContextPricing.assembledCost(plain, 100, 10));
        assertEquals(110, ContextPricing.assembledCost(packed, 100));
        assertEquals(112, ContextPricing.assembledCost(packed, 101));
    }

    @Test
    void rootSellCapsAndReusableOrMachineRoutesDisableSell() {
        var roots = Map.of("a:ore", buy(100), "a:ingot", new Product(500, 20, true, true));
        var routes = List.of(route("a:ore", 1, "a:ingot", ITEM),
                route("t", "a:ore", 1, "a:tool", ITEM, true, false),
                route("m", "a:ore", 1, "a:part", ITEM, false, true));
        var products = ContextPricing.calculate(Set.of("a:ingot", "a:tool", "a:part"), roots, routes, Set.of()).products();
        // The root's sell price 20 caps the computed quarter of 25, while the root buy 500 is
        // replaced by the assembled 118.
        assertEquals(new Product(118, 20, true, true), products.get("a:ingot"));
        // Reusable and machine routes keep the computed sell 29 (118 / 4, rounded down) but turn
        // sell off.
        assertEquals(new Product(118, 29, true, false), products.get("a:tool"));
        assertEquals(new Product(118, 29, true, false), products.get("a:part"));
    }

    @Test
    void unresolvedUncertainAndFixedItems() {
        var fixed = new Product(500, 100, true, false);
        var roots = Map.of("a:ore", buy(100), "a:ingot", fixed);
        var routes = List.of(route("a:ore", 1, "a:ingot", ITEM), route("a:ore", 1, "a:dust", ITEM),
                route("a:missing", 1, "a:stuck", ITEM));
        // The fourth argument marks uncertain items and the fifth marks fixed ones.
        var result = ContextPricing.calculate(Set.of("a:ingot", "a:dust", "a:stuck", "a:orphan"), roots, routes,
                Set.of("a:dust"), Set.of("a:ingot"));
        // The fixed ingot keeps its root product even though the ore route would price it at 118.
        assertEquals(fixed, result.products().get("a:ingot"));
        assertFalse(result.products().get("a:dust").sellEnabled());
        // stuck has a route whose input has no price and orphan has no route at all, so both are
        // reported as unresolved.
        assertEquals(Set.of("a:stuck", "a:orphan"), result.unresolved());
        // The uncertain dust is still priced, but with sell disabled, and it is listed as
        // uncertain.
        assertEquals(Set.of("a:dust"), result.uncertain());
    }

    @Test
    void costTakesCheapestEnabledChoiceAndDividesFluids() {
        var route = new ContextPricing.Route("r", List.of(new ContextPricing.Input(List.of("a:x", "a:y"), 2),
                new ContextPricing.Input(List.of("a:water"), 250, 1000)), List.of(new ContextPricing.Yield("a:z", ITEM)),
                5, false, false);
        var products = Map.of("a:x", buy(30), "a:y", new Product(20, -1, false, false), "a:water", buy(45));
        // The fixed cost 5, plus two of the cheapest enabled choice (y has buy off, so 2 * 30 for
        // x), plus water measured as 250 of 1000, a quarter of 45 = 11.25, rounded up to 12.
        assertEquals(5 + 60 + 12, ContextPricing.cost(route, products));
        // Any input without a usable price makes cost return -1.
        assertEquals(-1, ContextPricing.cost(route, Map.of("a:x", buy(30))));
    }

    @Test
    void conflictsWhenReusableOrProceedsCoverCost() {
        var ore = new Product(100, 25, true, true);
        var sold = route("a:ore", 1, "a:ingot", ITEM);
        var reusable = route("t", "a:ore", 1, "a:ingot", ITEM, true, false);
        // A conflict arises when the output's enabled sell of 100 reaches the 100 its ore input
        // costs to buy; at 99 there is none.
        assertEquals(Set.of("a:ingot"), ContextPricing.conflicts(Map.of("a:ore", ore, "a:ingot", new Product(118, 100, true, true)), List.of(sold)));
        var below = Map.of("a:ore", ore, "a:ingot", new Product(118, 99, true, true));
        assertEquals(Set.of(), ContextPricing.conflicts(below, List.of(sold)));
        // A reusable route conflicts whenever the output's sell is enabled, even at 99, and does
        // not conflict when sell is disabled.
        assertEquals(Set.of("a:ingot"), ContextPricing.conflicts(below, List.of(reusable)));
        assertEquals(Set.of(), ContextPricing.conflicts(Map.of("a:ore", ore, "a:ingot", new Product(118, 99, true, false)), List.of(reusable)));
    }

    @Test
    void compressionNeedsIdenticalPackAndOneShotUnpack() {
        var pack = route("a:ingot", 9, "a:block", ITEM);
        // A nine-to-one pack with an exact one-to-nine unpack marks the block, and the extra set
        // passed in is merged into the result.
        assertEquals(Set.of("a:block", "a:gem"), ContextPricing.compressionProducts(
                List.of(pack, route("a:block", 1, "a:ingot", 9 * ITEM)), Set.of("a:gem")));
        // Unpacking to eight does not match; neither does a one-for-one pair, nor a pack with a
        // second, different input.
        assertEquals(Set.of(), ContextPricing.compressionProducts(List.of(pack, route("a:block", 1, "a:ingot", 8 * ITEM)), Set.of()));
        assertEquals(Set.of(), ContextPricing.compressionProducts(List.of(route("a:ingot", 1, "a:block", ITEM),
                route("a:block", 1, "a:ingot", ITEM)), Set.of()));
        var mixed = new ContextPricing.Route("m", List.of(new ContextPricing.Input(List.of("a:ingot"), 8),
                new ContextPricing.Input(List.of("a:nugget"), 1)), List.of(new ContextPricing.Yield("a:block", ITEM)), 0, false, false);
        assertEquals(Set.of(), ContextPricing.compressionProducts(List.of(mixed, route("a:block", 1, "a:ingot", 9 * ITEM)), Set.of()));
    }
}
