/*
 * Checks InventoryPlan.plan, which returns new slot counts after adding or removing a number of
 * items. Gains top up compatible partial stacks and then use empty slots. Losses take only from
 * compatible slots. A shortfall throws with a player message.
 */
package dev.sybevex.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class InventoryPlanTest {
    /**
     * Slot counts, and whether each slot holds a matching item; slot 3 is empty and marked
     * incompatible.
     */
    static final int[] SLOTS = {0, 60, 5, 0, 10};
    static final boolean[] COMPATIBLE = {true, true, false, false, true};

    @Test
    void gainingFillsCompatibleStacksThenEmptySlots() {
        // Adding 70: 4 fill slot 1 to 64, 54 fill slot 4, and the last 12 go to empty slot 0. Room
        // is 4 + 54 plus two empty slots of 64 = 186, so 187 fails.
        assertArrayEquals(new int[]{12, 64, 5, 0, 64}, InventoryPlan.plan(SLOTS, COMPATIBLE, 64, 70, true));
        assertEquals("No hay espacio suficiente en el inventario.", assertThrows(IllegalArgumentException.class,
                () -> InventoryPlan.plan(SLOTS, COMPATIBLE, 64, 187, true)).getMessage());
    }

    @Test
    void losingTakesFromCompatibleSlotsOnly() {
        // Removing 65: 60 come from slot 1, then 5 of slot 4's 10. The incompatible 5 in slot 2 do
        // not count, so only 70 are available and 71 fails.
        assertArrayEquals(new int[]{0, 0, 5, 0, 5}, InventoryPlan.plan(SLOTS, COMPATIBLE, 64, 65, false));
        assertEquals("No tienes suficientes items sin modificar.", assertThrows(IllegalArgumentException.class,
                () -> InventoryPlan.plan(SLOTS, COMPATIBLE, 64, 71, false)).getMessage());
    }

    @Test
    void validatesArguments() {
        // Refused: arrays of different length, a stack size of 0 or 65, an amount of 0, and an
        // amount above 36 * 64.
        assertThrows(IllegalArgumentException.class, () -> InventoryPlan.plan(SLOTS, new boolean[4], 64, 1, true));
        assertThrows(IllegalArgumentException.class, () -> InventoryPlan.plan(SLOTS, COMPATIBLE, 0, 1, true));
        assertThrows(IllegalArgumentException.class, () -> InventoryPlan.plan(SLOTS, COMPATIBLE, 65, 1, true));
        assertThrows(IllegalArgumentException.class, () -> InventoryPlan.plan(SLOTS, COMPATIBLE, 64, 0, true));
        assertThrows(IllegalArgumentException.class, () -> InventoryPlan.plan(SLOTS, COMPATIBLE, 64, 36 * 64 + 1, false));
    }
}
