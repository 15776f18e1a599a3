/*
 * Computes the slot counts that would result from adding or removing a quantity of one item,
 * working on a copy so the caller's array is untouched. Partly filled compatible slots are topped
 * up or drained first, in slot order, and gains then spill into empty slots. Any shortfall throws
 * instead of returning a partial result.
 */
package dev.sybevex.core;

/** Plans inventory changes atomically. Arrays use the bounded inventory slot index as contract. */
public final class InventoryPlan {
    /**
     * Equals 36 full stacks of 64.
     */
    public static final int MAX_QUANTITY = 36 * 64;
    private InventoryPlan() {}

    public static int[] plan(int[] slots, boolean[] compatibleSlots, int maxStack, int quantity, boolean gaining) {
        if (slots.length != compatibleSlots.length || maxStack < 1 || maxStack > 64 || quantity < 1 || quantity > MAX_QUANTITY) {
            throw new IllegalArgumentException("Inventario/cantidad invalida.");
        }
        int[] result = slots.clone();
        int remaining = quantity;
        for (int slot = 0; slot < result.length && remaining > 0; slot++) if (compatibleSlots[slot] && result[slot] > 0) {
            // Example: gaining 10 with maxStack 64, a compatible slot holding 60 takes 4, and the
            // remaining 6 go to the next compatible non-empty slot.
            int amount = Math.min(remaining, gaining ? Math.max(0, maxStack - result[slot]) : result[slot]);
            result[slot] += gaining ? amount : -amount;
            remaining -= amount;
        }
        // The second pass takes any slot at zero without consulting compatibleSlots, up to
        // maxStack units per slot.
        if (gaining) for (int slot = 0; slot < result.length && remaining > 0; slot++) if (result[slot] == 0) {
            int amount = Math.min(remaining, maxStack);
            result[slot] = amount;
            remaining -= amount;
        }
        if (remaining != 0) throw new IllegalArgumentException(gaining ? "No hay espacio suficiente en el inventario."
                : "No tienes suficientes items sin modificar.");
        return result;
    }
}
