/*
 * Checks SalePlan.plan, which sells whole lots of sellable items from parallel slot arrays without
 * going past an allowance. It returns the remaining counts, the total and the number of units
 * sold.
 */
package dev.sybevex.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import org.junit.jupiter.api.Test;

class SalePlanTest {
    static final String[] SLOTS = {"a:ore", null, "a:ore", "a:gem", "a:junk"};
    /**
     * Ore sells at 10 per lot of 4, gem at 5 each, and junk has sell disabled.
     */
    static final Map<String, Product> CATALOGUE = Map.of("a:ore", new Product(100, 10, true, true, 4),
            "a:gem", new Product(-1, 5, false, true), "a:junk", new Product(100, 5, true, false));

    @Test
    void takesCompleteSellableLotsWithinAllowance() {
        // Ore lots span slots: 5 + 8 = 13 gives three lots (30) and leaves 1 in slot 2. Three gems
        // add 15, junk stays, and 12 + 3 = 15 units are sold.
        var all = SalePlan.plan(SLOTS, new int[]{5, 0, 8, 3, 4}, CATALOGUE, 1_000);
        assertArrayEquals(new int[]{0, 0, 1, 0, 4}, all.remaining());
        assertEquals(30 + 15, all.total());
        assertEquals(15, all.quantity());
        // An allowance of 15 fits one ore lot (10, taken from slot 0) and one gem (5).
        var limited = SalePlan.plan(SLOTS, new int[]{5, 0, 8, 3, 4}, CATALOGUE, 15);
        assertArrayEquals(new int[]{1, 0, 8, 2, 4}, limited.remaining());
        assertEquals(15, limited.total());
        assertEquals(5, limited.quantity());
    }

    @Test
    void refusesMismatchedArraysAndNegativeAllowance() {
        // Arrays of different length and a negative allowance are refused.
        assertThrows(IllegalArgumentException.class, () -> SalePlan.plan(SLOTS, new int[]{1}, CATALOGUE, 0));
        assertThrows(IllegalArgumentException.class, () -> SalePlan.plan(SLOTS, new int[5], CATALOGUE, -1));
    }
}
