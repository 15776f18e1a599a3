/*
 * Fills in buy prices for items that have a base acquisition cost but no existing product, by
 * relaxing recipe routes over the prices known so far. Items that no usable route can make are
 * seeded from their base cost first. After each relaxation pass, items still unpriced get one
 * seeded anchor per dependency-sink component, found by sinkAnchors, and relaxation runs again.
 * Seeded items and existing products are never overwritten, and every new price carries an
 * Evidence record.
 */
package dev.sybevex.core;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** Prices missing items bottom-up from recipe routes, falling back to estimated acquisition costs. */
public final class CompletionPricing {
    /**
     * origin names the pricing path, and recipe is the route id, or empty for seeded estimates.
     */
    public record Evidence(String origin, long baseCents, long surchargeCents, String recipe) {}
    public record Result(Map<String, Product> products, Map<String, Evidence> evidence) {}

    private CompletionPricing() {}

    /** Adds a non-negative item premium to a base acquisition cost, capped to the money limit. */
    public static long add(long base, long extra) {
        Money.check(base);
        Money.check(extra);
        return Math.min(Money.MAX, base + extra);
    }

    /**
     * Turns a whole-route cost into the cost per 1,000,000 units, using ceiling division and
     * capping at Money.MAX. For example, 100 cents over 3,000,000 units gives 34.
     */
    private static long unit(long cost, long units) {
        return BigInteger.valueOf(cost).multiply(BigInteger.valueOf(1000000L))
                .add(BigInteger.valueOf(units - 1)).divide(BigInteger.valueOf(units))
                .min(BigInteger.valueOf(Money.MAX)).longValueExact();
    }

    public static Result complete(Map<String, Product> existing, Map<String, Long> bases,
            Map<String, Long> surcharges, List<ContextPricing.Route> routes, Set<String> excluded) {
        return complete(existing, bases, surcharges, surcharges, routes, excluded);
    }

    public static Result complete(Map<String, Product> existing, Map<String, Long> bases,
            Map<String, Long> surcharges, Map<String, Long> anchorSurcharges,
            List<ContextPricing.Route> routes, Set<String> excluded) {
        return complete(existing, bases, surcharges, anchorSurcharges, routes, excluded, 1);
    }

    public static Result complete(Map<String, Product> existing, Map<String, Long> bases,
            Map<String, Long> surcharges, Map<String, Long> anchorSurcharges,
            List<ContextPricing.Route> routes, Set<String> excluded, int quantum) {
        var prices = new TreeMap<String, Product>(existing);
        var evidence = new TreeMap<String, Evidence>();
        // Only items that have a base cost and are neither already priced nor excluded get new
        // prices here.
        var missing = new TreeSet<String>(bases.keySet());
        missing.removeAll(existing.keySet());
        missing.removeAll(excluded);
        // Missing items count as eligible inputs because each of them ends up priced, by a route
        // or by seeding. Existing items count only when buying is enabled.
        var eligible = new HashSet<String>(missing);
        existing.forEach((id, product) -> { if (product.buyEnabled()) eligible.add(id); });
        var candidates = new ArrayList<ContextPricing.Route>();
        var produced = new HashSet<String>();
        // Only routes whose every input has an eligible choice are considered.
        for (var route : routes) {
            if (route.inputs().stream().allMatch(input -> input.choices().stream().anyMatch(eligible::contains))) {
                candidates.add(route);
                for (var output : route.outputs()) {
                    // produced marks the missing items that at least one candidate route can make;
                    // the rest are out of reach of recipes.
                    if (missing.contains(output.item())) produced.add(output.item());
                }
            }
        }
        var seeds = new HashSet<String>();
        for (var id : missing) {
            if (!produced.contains(id)) {
                // Each unreachable item takes its base plus its anchor surcharge, floored at one
                // cent, and is then frozen as a seed.
                seed(id, "ESTIMATED_ACQUISITION", prices, bases, anchorSurcharges, evidence, seeds);
            }
        }
        /*
         * Prices only ever decrease. A bounded number of cycle repairs keeps this
         * terminating even across circular recipes.
         */
        for (int repair = 0; repair < 33; repair++) {
        // Each repair pass runs at most 32 relaxation rounds and stops early once a full round
        // lowers no price.
        for (int round = 0; round < 32; round++) {
            boolean changed = false;
            for (var route : candidates) {
                long ingredients = ContextPricing.cost(route, prices, quantum);
                // A negative cost means some input has no buy-enabled price yet. The route may
                // become usable in a later round or after seeding.
                if (ingredients < 0L) continue;
                long assembled = ContextPricing.assembledCost(route, ingredients, quantum);
                for (var output : route.outputs()) {
                    if (!missing.contains(output.item()) || seeds.contains(output.item())) continue;
                    // Example: an assembled cost of 118 over 2,000,000 units gives a unit cost of
                    // 59 before Money.roundUp applies the quantum. The floor of one quantum is
                    // applied before the surcharge is added.
                    long base = Money.roundUp(unit(assembled, output.units()), quantum);
                    long extra = surcharges.getOrDefault(output.item(), 0L);
                    long buy = add(Math.max(quantum, base), extra);
                    var old = prices.get(output.item());
                    // Equal and worse routes never replace an existing price.
                    if (old != null && buy >= old.buy()) continue;
                    prices.put(output.item(), new Product(buy, -1L, true, false));
                    evidence.put(output.item(),
                            new Evidence("COMPLETED_RECIPE", base, extra, route.id()));
                    changed = true;
                }
            }
            if (!changed) break;
        }
        var unresolved = new TreeSet<String>(missing);
        unresolved.removeAll(prices.keySet());
        if (unresolved.isEmpty()) break;
        // On the last repair pass every remaining item is seeded at once, so each missing item
        // always ends with a price.
        if (repair == 32) {
            for (var id : unresolved) {
                seed(id, "BOUNDED_ACQUISITION_ESTIMATE", prices, bases, anchorSurcharges, evidence, seeds);
            }
            break;
        }
        // Seed one anchor in each dependency-sink component so later rounds can price the rest.
        for (var anchor : sinkAnchors(unresolved, candidates, bases)) {
            seed(anchor, "CYCLIC_ACQUISITION_ESTIMATE",
                    prices, bases, anchorSurcharges, evidence, seeds);
        }
        }
        return new Result(Map.copyOf(prices), Map.copyOf(evidence));
    }

    private static void seed(String id, String origin, Map<String, Product> prices,
            Map<String, Long> bases, Map<String, Long> surcharges,
            Map<String, Evidence> evidence, Set<String> seeds) {
        // bases.get is never null here, because every id passed comes from missing, which is a
        // subset of the base keys. The cost is floored at one cent without applying the quantum.
        long base = Math.max(1L, bases.get(id));
        long extra = surcharges.getOrDefault(id, 0L);
        prices.put(id, new Product(add(base, extra), -1L, true, false));
        seeds.add(id);
        evidence.put(id, new Evidence(origin, base, extra, ""));
    }

    /**
     * Finds dependency-sink SCCs and one anchor in each. Non-compressed items, then lower base
     * cost, then identifier decide the anchor inside each sink.
     */
    private static Set<String> sinkAnchors(Set<String> unresolved, List<ContextPricing.Route> routes,
            Map<String, Long> bases) {
        // graph maps each unresolved output to the unresolved items that its candidate routes can
        // consume, and reverse holds the same edges backwards. Resolved items are left out because
        // they no longer hold anything up.
        var graph = new TreeMap<String, Set<String>>();
        var reverse = new TreeMap<String, Set<String>>();
        var compressed = new HashSet<String>();
        unresolved.forEach(id -> { graph.put(id, new TreeSet<>()); reverse.put(id, new TreeSet<>()); });
        for (var route : routes) {
            for (var output : route.outputs()) {
                if (!unresolved.contains(output.item())) continue;
                if (route.compressed()) compressed.add(output.item());
                for (var input : route.inputs()) {
                    for (var dependency : input.choices()) {
                        if (unresolved.contains(dependency)) {
                            graph.get(output.item()).add(dependency);
                            reverse.get(dependency).add(output.item());
                        }
                    }
                }
            }
        }
        var visited = new HashSet<String>();
        var order = new ArrayList<String>();
        // This is the first pass of Kosaraju's algorithm. An explicit stack of iterators walks
        // depth-first and records each item once all its dependencies are finished, so recursion
        // depth does not grow with chain length.
        record Frame(String id, Iterator<String> children) {}
        for (var start : unresolved) {
            if (!visited.add(start)) continue;
            var stack = new ArrayDeque<Frame>();
            stack.push(new Frame(start, graph.get(start).iterator()));
            while (!stack.isEmpty()) {
                var frame = stack.peek();
                if (frame.children().hasNext()) {
                    var next = frame.children().next();
                    if (visited.add(next)) stack.push(new Frame(next, graph.get(next).iterator()));
                } else {
                    order.add(frame.id());
                    stack.pop();
                }
            }
        }
        var component = new HashMap<String, Integer>();
        var components = new ArrayList<Set<String>>();
        // In the second pass, taking items in reverse finishing order and walking the reverse
        // edges gathers one strongly connected component at a time.
        Collections.reverse(order);
        for (var start : order) {
            if (component.containsKey(start)) continue;
            int index = components.size();
            var set = new TreeSet<String>();
            components.add(set);
            var stack = new ArrayDeque<String>();
            stack.push(start);
            component.put(start, index);
            while (!stack.isEmpty()) {
                var id = stack.pop();
                set.add(id);
                for (var owner : reverse.get(id)) {
                    if (component.putIfAbsent(owner, index) == null) stack.push(owner);
                }
            }
        }
        var anchors = new TreeSet<String>();
        // Boolean false sorts first, so non-compressed items win. bases::get cannot miss, because
        // every unresolved id has a base.
        var preference = Comparator.<String, Boolean>comparing(compressed::contains)
                .thenComparingLong(bases::get)
                .thenComparing(Comparator.naturalOrder());
        for (int index = 0; index < components.size(); index++) {
            var ids = components.get(index);
            // A sink has no dependency on any unresolved item outside itself. If A needs B, B
            // needs A and C needs A, only {A, B} is a sink, and C waits for it.
            boolean sink = true;
            for (var id : ids) {
                for (var dependency : graph.get(id)) sink &= component.get(dependency) == index;
            }
            if (sink) anchors.add(ids.stream().min(preference).orElseThrow());
        }
        return anchors;
    }
}
