/*
 * Works out, without changing its inputs, how many whole lots of each sellable catalogued item can
 * be sold within an allowance, and which slot counts would remain. Items are handled in order of
 * first appearance, each using up part of the allowance, and units are taken from matching slots
 * front to back.
 */
package dev.sybevex.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** Selects complete sellable lots and returns them atomically as one quote. */
public record SalePlan(int[] remaining, long total, int quantity) {
    /**
     * The array is cloned on the way in and on the way out, so the record's contents cannot change
     * through a shared reference.
     */
    public SalePlan { remaining = remaining.clone(); }
    public int[] remaining() { return remaining.clone(); }

    public static SalePlan plan(String[] slotItems, int[] counts, Map<String, Product> catalogue, long allowance) {
        if (slotItems.length != counts.length || allowance < 0) throw new IllegalArgumentException("Invalid sale plan");
        LinkedHashMap<String, Integer> available = new LinkedHashMap<>(); int[] left = counts.clone();
        // Counts of the same item across slots are summed; addExact throws on int overflow, and
        // null slots are skipped.
        for (int i = 0; i < slotItems.length; i++) if (slotItems[i] != null) available.merge(slotItems[i], counts[i], Math::addExact);
        long total = 0; int quantity = 0;
        for (var entry : available.entrySet()) {
            Product product = catalogue.get(entry.getKey());
            if (product == null || !product.sellEnabled()) continue;
            // Lots are limited by whole lots held and by lots that fit the remaining allowance:
            // 130 units, a lot of 64, a price of 500 and 800 left give min(2, 1) = 1 lot, so 64
            // units for 500.
            long affordable = Math.min(entry.getValue() / product.sellLot(), (allowance - total) / product.sell());
            int take = Math.toIntExact(affordable * product.sellLot());
            total = Math.addExact(total, affordable * product.sell()); quantity += take;
            for (int slot = 0; slot < slotItems.length && take > 0; slot++) if (entry.getKey().equals(slotItems[slot])) {
                int moved = Math.min(take, left[slot]); left[slot] -= moved; take -= moved;
            }
        }
        // Throws if the combined total falls outside the Money bounds.
        Money.check(total); return new SalePlan(left, total, quantity);
    }
}
