/*
 * Derives buy and sell prices by seeding known prices and then repeatedly costing recipes from
 * their cheapest priced ingredients. Anchored imported items and imported items that no recipe
 * produces are seeded, and anchored ones are never replaced. A first relaxation prices craftable
 * items from recipes alone. Imported fallbacks are then filled in for whatever stayed unpriced,
 * and a second relaxation lets recipes replace those fallbacks. Only recipes whose output appears
 * in the imported map are ever evaluated.
 */
package dev.sybevex.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Minimum-cost recipe estimator with imported prices as explicit anchors and item-tag alternatives. */
public final class PriceEstimator {

    public record Recipe(String output, int count, List<List<String>> ingredients, long processing) {
        public Recipe {
            if (count < 1 || ingredients.isEmpty() || processing < 0)
                throw new IllegalArgumentException("Receta invalida.");
            // Copies each alternative list and the outer list into unmodifiable lists, so later
            // changes to the caller's lists cannot alter the recipe.
            ingredients = ingredients.stream().map(List::copyOf).toList();
        }
    }

    public record Estimate(long buy, long sell, int depth, boolean recipeBased) {
        public Product product() { return new Product(buy, sell, true, true); }
    }

    private PriceEstimator() {}

    public static Map<String, Estimate> estimate(
            Map<String, Long> imported, Map<String, Long> anchors, Collection<Recipe> recipes) {
        imported.values().forEach(Money::check);
        anchors.values().forEach(Money::check);
        TreeMap<String, Estimate> result = new TreeMap<>();
        HashSet<String> craftable = new HashSet<>();
        // An item counts as craftable only if it is imported and some recipe outputs it.
        for (Recipe r : recipes) if (imported.containsKey(r.output())) craftable.add(r.output());
        for (var entry : imported.entrySet()) {
            Long anchor = anchors.get(entry.getKey());
            // Imported craftable prices are only fallbacks for that exact item. Seeding them as
            // anchors would make a mismatched "planks = block of coal" pin shadow the real
            // recipe.
            if (anchor == null && craftable.contains(entry.getKey())) continue;
            // An anchor overrides the imported price of the same item; anchors for items missing
            // from imported never enter the result.
            result.put(entry.getKey(), base(anchor == null ? entry.getValue() : anchor));
        }
        relax(result, anchors.keySet(), imported.keySet(), recipes);
        // Keep imported prices for base resources and disconnected sinks. A recipe final always
        // improves its imported fallback, so an embedded loop cannot pin it to its own price.
        imported.forEach((item, price) -> result.putIfAbsent(item, base(price)));
        // Fallbacks are not recipe-based, so any recipe that completes now replaces them even at a
        // higher price, and its estimate can feed later recipes.
        relax(result, anchors.keySet(), imported.keySet(), recipes);
        return Map.copyOf(result);
    }

    private static Estimate base(long value) {
        // Floors buy at 4 and sets sell to a quarter of it, floored at 1: base(10) gives 10 and 2,
        // and base(2) gives 4 and 1.
        long buy = Math.max(4, value);
        return new Estimate(buy, Math.max(1, buy / 4), 0, false);
    }

    private static void relax(Map<String, Estimate> result, Set<String> anchors, Set<String> imported,
                              Collection<Recipe> recipes) {
        // At most 32 sweeps bound the work when cycles keep lowering prices; the loop stops early
        // once a sweep changes nothing.
        for (int iteration = 0; iteration < 32; iteration++) {
            boolean changed = false;
            for (Recipe recipe : recipes) {
                if (!imported.contains(recipe.output()) || anchors.contains(recipe.output())) continue;
                long inputs = 0; int depth = 0; boolean complete = true;
                for (List<String> alternatives : recipe.ingredients()) {
                    Estimate best = null;
                    // Each ingredient slot uses its cheapest already-priced alternative; if none
                    // is priced, the recipe is skipped this sweep and may complete in a later one.
                    for (String id : alternatives) {
                        Estimate candidate = result.get(id);
                        if (candidate != null && (best == null || candidate.buy() < best.buy())) best = candidate;
                    }
                    if (best == null) { complete = false; break; }
                    inputs = Math.min(Money.MAX, inputs + best.buy()); depth = Math.max(depth, best.depth());
                }
                if (!complete) continue;
                // Overhead is the processing cost plus 12% of the input cost, rounded up.
                long overhead = Math.min(Money.MAX, Math.min(Money.MAX, recipe.processing()) +
                        (inputs * 12 + 99) / 100);
                // Example: inputs 100, processing 0 and count 4 give overhead 12 and buy
                // ceil(112/4) = 28; sell is min(28/4, 100/4/4) = 6.
                long buy = Math.max(4, Math.min(Money.MAX, (inputs + overhead + recipe.count() - 1) / recipe.count()));
                long sell = Math.max(1, Math.min(buy / 4, inputs / recipe.count() / 4));
                Estimate candidate = new Estimate(buy, sell, Math.min(64, depth + 1), true);
                Estimate current = result.get(recipe.output());
                // A recipe estimate replaces a missing or non-recipe value outright, but replaces
                // another recipe estimate only when strictly cheaper, which lets the sweeps
                // settle.
                if (current == null || !current.recipeBased() || buy < current.buy()) {
                    result.put(recipe.output(), candidate); changed = true;
                }
            }
            if (!changed) break;
        }
    }
}
