/*
 * Prices a catalog from root products and recipe routes. calculate first lowers buy prices through
 * the routes, charging each output the ingredient cost plus an assembly markup spread over its
 * units. It then sets sell prices from the root, or from a quarter of buy, and caps selling at a
 * quarter of an exact manufacturing cost from craftCosts. craftCosts and inputCost work in
 * millionths of a cent with floor division, while cost, assembledCost and divided round up to the
 * quantum.
 */
package dev.sybevex.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** Derives item prices by bounded relaxation over recipe routes. */
public final class ContextPricing {
    /**
     * An ingredient slot is count/divisor items of the cheapest listed choice, with both numbers
     * limited to 1..1,000,000 and a non-empty choice list. The choices are copied, so later edits
     * to the caller's list do not reach the record.
     */
    public record Input(List<String> choices, int count, int divisor) {
        public Input(List<String> choices, int count) { this(choices, count, 1); }

        public Input {
            choices = List.copyOf(choices);
            if (choices.isEmpty() || count < 1 || count > 1000000
                    || divisor < 1 || divisor > 1000000) {
                throw new IllegalArgumentException("Invalid input.");
            }
        }
    }
    public record Yield(String item, long units) {
        /**
         * Units are counted so that 1,000,000 units make one item, which compressionProducts and
         * the per-item divisions both rely on.
         */
        public Yield { if (units < 1L || units > 2304000000L) throw new IllegalArgumentException("Invalid yield."); }
    }
    public record Route(String id, List<Input> inputs, List<Yield> outputs, long extra,
                        boolean reusable, boolean machine, boolean compressed) {
        public Route(String id, List<Input> inputs, List<Yield> outputs, long extra,
                     boolean reusable, boolean machine) {
            this(id, inputs, outputs, extra, reusable, machine, false);
        }
        /**
         * Both lists are copied and must be non-empty; extra is a fixed amount added to the
         * route's cost each time it is evaluated.
         */
        public Route { inputs = List.copyOf(inputs); outputs = List.copyOf(outputs); if (inputs.isEmpty() || outputs.isEmpty() || extra < 0) throw new IllegalArgumentException("Invalid route."); }
    }
    public record Result(Map<String, Product> products, Set<String> unresolved, Set<String> uncertain) {}
    private ContextPricing() {}

    /** Returns the ingredient cost plus 18% (10% for compressed routes), rounded up. */
    public static long assembledCost(Route route, long ingredients) {
        return assembledCost(route, ingredients, 1);
    }

    /**
     * Example with quantum 1: ingredients of 7 on a normal route give 7 × 118 = 826, and adding 99
     * before dividing by 100 rounds the result up to 9.
     */
    public static long assembledCost(Route route, long ingredients, int quantum) {
        int percent = route.compressed() ? 10 : 18;
        BigInteger value = BigInteger.valueOf(ingredients).multiply(BigInteger.valueOf(100L + percent));
        return Money.roundUp(value.add(BigInteger.valueOf(99L)).divide(BigInteger.valueOf(100L))
                .min(BigInteger.valueOf(Money.MAX)).longValueExact(), quantum);
    }

    /**
     * Identifies one conservative round trip: N identical inputs to one output, reversed by
     * a one-shot N-output one-to-one unpack. Explicit registration grants the same status.
     */
    public static Set<String> compressionProducts(List<Route> routes, Set<String> explicit) {
        var compressed = new TreeSet<>(explicit);
        var unpack = new HashMap<String, List<Route>>();
        for (var route : routes) {
            // Unpack candidates consume exactly one whole item of a single fixed input. They are
            // indexed by that input so that a pack's output can be looked up.
            if (route.inputs().size() == 1 && route.inputs().get(0).count() == 1 && route.inputs().get(0).divisor() == 1
                    && route.inputs().get(0).choices().size() == 1) {
                unpack.computeIfAbsent(route.inputs().get(0).choices().get(0), unused -> new ArrayList<>()).add(route);
            }
        }
        for (var pack : routes) {
            // A pack must yield exactly one item, meaning 1,000,000 units, with no fixed cost, and
            // must not be reusable.
            if (pack.outputs().size() != 1 || pack.outputs().get(0).units() != 1000000L || pack.reusable() || pack.extra() != 0L) continue;
            var choices = pack.inputs().get(0).choices();
            int count = 0;
            boolean same = true;
            for (var input : pack.inputs()) {
                // Every input must accept the same set of choices with no fraction, and the counts
                // add up, so three inputs of 3 each make a pack of 9.
                if (input.divisor() != 1 || !new HashSet<>(input.choices()).equals(new HashSet<>(choices))) { same = false; break; }
                count += input.count();
            }
            if (!same || count < 2) continue;
            var output = pack.outputs().get(0).item();
            for (var unpackRoute : unpack.getOrDefault(output, List.of())) {
                if (unpackRoute.outputs().size() == 1 && choices.contains(unpackRoute.outputs().get(0).item())
                        && unpackRoute.outputs().get(0).units() == count * 1000000L) {
                    compressed.add(output);
                }
            }
        }
        return Set.copyOf(compressed);
    }

    /** Returns a route's current cost, or -1 when an input has no enabled buy price. */
    public static long cost(Route route, Map<String, Product> products) {
        return cost(route, products, 1);
    }

    public static long cost(Route route, Map<String, Product> products, int quantum) {
        long cost = Money.roundUp(Math.min(Money.MAX, route.extra()), quantum);
        for (var input : route.inputs()) {
            long cheapest = Long.MAX_VALUE;
            for (var id : input.choices()) {
                var product = products.get(id);
                if (product != null && product.buyEnabled()) cheapest = Math.min(cheapest, product.buy());
            }
            if (cheapest == Long.MAX_VALUE) return -1L;
            // This takes the ceiling of cheapest × count / divisor, so a fractional share is
            // charged upward. For example, cheapest 30, count 3 and divisor 2 give 91 / 2 = 45.
            long component = BigInteger.valueOf(cheapest).multiply(BigInteger.valueOf(input.count()))
                    .add(BigInteger.valueOf(input.divisor() - 1)).divide(BigInteger.valueOf(input.divisor()))
                    .min(BigInteger.valueOf(Money.MAX)).longValueExact();
            cost = Math.min(Money.MAX, cost + Money.roundUp(component, quantum));
        }
        return cost;
    }

    /**
     * Cost per 1,000,000 units using ceiling division and capped at Money.MAX, then rounded to the
     * quantum by Money.roundUp.
     */
    private static long divided(long cents, long units, int quantum) {
        var numerator = BigInteger.valueOf(cents).multiply(BigInteger.valueOf(1000000L));
        var denominator = BigInteger.valueOf(units);
        return Money.roundUp(numerator.add(denominator).subtract(BigInteger.ONE).divide(denominator)
                .min(BigInteger.valueOf(Money.MAX)).longValueExact(), quantum);
    }

    /**
     * Sums the cheapest choices exactly, with floor division and no cap. Returns null if any input
     * has no known cost.
     */
    private static BigInteger inputCost(Route route, Map<String, BigInteger> costs) {
        BigInteger sum = BigInteger.ZERO;
        for (var input : route.inputs()) {
            BigInteger cheapest = null;
            for (var id : input.choices()) {
                var value = costs.get(id);
                if (value != null && (cheapest == null || value.compareTo(cheapest) < 0)) cheapest = value;
            }
            if (cheapest == null) return null;
            sum = sum.add(cheapest.multiply(BigInteger.valueOf(input.count()))
                    .divide(BigInteger.valueOf(input.divisor())));
        }
        return sum;
    }

    /**
     * Starts from buy-enabled prices scaled by 1,000,000 and lowers them through the routes for at
     * most 32 rounds. A route's input cost is split evenly across its outputs, with no markup
     * added.
     */
    private static Map<String, BigInteger> craftCosts(Map<String, Product> actual, List<Route> routes) {
        var costs = new HashMap<String, BigInteger>();
        actual.forEach((id, product) -> {
            if (product.buyEnabled()) costs.put(id, BigInteger.valueOf(product.buy())
                    .multiply(BigInteger.valueOf(1000000L)));
        });
        for (int round = 0; round < 32; round++) {
            boolean changed = false;
            for (var route : routes) {
                var cost = inputCost(route, costs);
                if (cost == null) continue;
                for (var output : route.outputs()) {
                    // Example: inputs worth 800,000,000 and two outputs of 2,000,000 units each
                    // give 800,000,000 × 1,000,000 / (2,000,000 × 2) = 200,000,000.
                    var value = cost.multiply(BigInteger.valueOf(1000000L))
                            .divide(BigInteger.valueOf(output.units()).multiply(BigInteger.valueOf(route.outputs().size())));
                    var previous = costs.get(output.item());
                    if (previous == null || value.compareTo(previous) < 0) { costs.put(output.item(), value); changed = true; }
                }
            }
            if (!changed) break;
        }
        return costs;
    }

    /** Calculates minimum shop buy and capped sell prices in cents; fixed items keep their prices. */
    public static Result calculate(Set<String> catalog, Map<String, Product> roots, List<Route> routes, Set<String> uncertain) {
        return calculate(catalog, roots, routes, uncertain, Set.of());
    }

    public static Result calculate(Set<String> catalog, Map<String, Product> roots, List<Route> routes,
                                   Set<String> uncertain, Set<String> fixed) {
        return calculate(catalog, roots, routes, uncertain, fixed, 1);
    }

    public static Result calculate(Set<String> catalog, Map<String, Product> roots, List<Route> routes,
                                   Set<String> uncertain, Set<String> fixed, int quantum) {
        // Roots seed the map. Any root that is in the catalog and not fixed can still be lowered
        // by a cheaper route.
        var prices = new TreeMap<String, Product>(roots);
        for (int round = 0; round < 32; round++) {
            boolean changed = false;
            for (var route : routes) {
                long cost = cost(route, prices, quantum);
                if (cost < 0) continue;
                var premium = assembledCost(route, cost, quantum);
                for (var yield : route.outputs()) {
                    if (!catalog.contains(yield.item()) || fixed.contains(yield.item())) continue;
                    // Each output is priced from the whole premium over its own units, with a
                    // floor of one quantum.
                    long buy = Math.max(quantum, divided(premium, yield.units(), quantum));
                    var old = prices.get(yield.item());
                    if (old == null || buy < old.buy()) {
                        prices.put(yield.item(), new Product(buy, -1L, true, false));
                        changed = true;
                    }
                }
            }
            if (!changed) break;
        }
        for (var entry : new ArrayList<>(prices.entrySet())) {
            if (fixed.contains(entry.getKey())) continue;
            var root = roots.get(entry.getKey());
            var product = entry.getValue();
            // A root with selling enabled keeps its sell price, cut down to the buy price.
            // Otherwise sell is a quarter of buy, floored to a multiple of the quantum and at
            // least one quantum, so buy 103 with quantum 5 gives 25.
            long sell = root != null && root.sellEnabled() ? Math.min(product.buy(), root.sell())
                    : Math.max(quantum, product.buy() / 4L / quantum * quantum);
            prices.put(entry.getKey(), new Product(product.buy(), sell, true,
                    !uncertain.contains(entry.getKey()), root == null ? 1 : root.sellLot()));
        }
        var manufacturing = craftCosts(prices, routes);
        for (var route : routes) {
            var cost = inputCost(route, manufacturing);
            for (var yield : route.outputs()) {
                var product = prices.get(yield.item());
                if (product == null || fixed.contains(yield.item())) continue;
                // The cap is a quarter of the route's manufacturing cost per lot, shared across
                // its outputs. For example, 800,000,000 over one output of 2,000,000 units with a
                // lot of 1 gives 100; a route with no cost gives 0.
                long cap = cost == null ? 0L : cost.multiply(BigInteger.valueOf(product.sellLot()))
                        .divide(BigInteger.valueOf(4L * route.outputs().size())
                                .multiply(BigInteger.valueOf(yield.units())))
                        .min(BigInteger.valueOf(Money.MAX)).longValueExact();
                cap = cap / quantum * quantum;
                // Each route rewrites the product from its current state. The sell price therefore
                // only goes down as routes are processed, and any reusable, machine or zero-cap
                // route leaves selling disabled for good.
                boolean enabled = product.sellEnabled() && !route.reusable() && !route.machine() && cap > 0L;
                long price = enabled ? Math.min(product.sell(), cap) : product.sell();
                prices.put(yield.item(), new Product(product.buy(), price, true, enabled,
                        product.sellLot()));
            }
        }
        var missing = new TreeSet<>(catalog);
        missing.removeAll(prices.keySet());
        return new Result(Map.copyOf(prices), Set.copyOf(missing), Set.copyOf(uncertain));
    }

    /** Returns sellable outputs of routes that are reusable or whose sell proceeds cover their crafting cost. */
    public static Set<String> conflicts(Map<String, Product> actual, List<Route> routes) {
        var conflict = new TreeSet<String>();
        var manufacturing = craftCosts(actual, routes);
        for (var route : routes) {
            var cost = inputCost(route, manufacturing);
            if (cost == null) continue;
            BigInteger proceeds = BigInteger.ZERO;
            for (var yield : route.outputs()) {
                var product = actual.get(yield.item());
                if (product != null && product.sellEnabled()) {
                    // Proceeds are in the same millionths of a cent as the manufacturing cost,
                    // computed as sell × units / lot.
                    proceeds = proceeds.add(BigInteger.valueOf(product.sell()).multiply(BigInteger.valueOf(yield.units()))
                            .divide(BigInteger.valueOf(product.sellLot())));
                }
            }
            // Example: a route costing 100,000,000 whose one output of 1,000,000 units sells at
            // 100 per lot of 1 earns 100,000,000. That is not below cost, so the output is
            // flagged.
            if (route.reusable() || proceeds.compareTo(cost) >= 0) {
                for (var yield : route.outputs()) if (actual.containsKey(yield.item()) && actual.get(yield.item()).sellEnabled()) conflict.add(yield.item());
            }
        }
        return Set.copyOf(conflict);
    }
}
