/*
 * A shop entry holding separate buy and sell prices and switches, where -1 marks an unset price.
 * Selling is priced per lot of sellLot units, and every change goes back through the validating
 * constructor.
 */
package dev.sybevex.core;

/** Immutable shop product. Buy and sell sides have independent state. */
public record Product(long buy, long sell, boolean buyEnabled, boolean sellEnabled, int sellLot) {
    /**
     * Callers that leave out the lot size sell one unit at a time.
     */
    public Product(long buy, long sell, boolean buyEnabled, boolean sellEnabled) {
        this(buy, sell, buyEnabled, sellEnabled, 1);
    }
    public static final Product UNCONFIGURED = new Product(-1, -1, false, false);

    public Product {
        if (sellLot < 1 || sellLot > InventoryPlan.MAX_QUANTITY) throw new IllegalArgumentException("Invalid sale lot.");
        if (buy != -1) Money.check(buy);
        if (sell != -1) Money.check(sell);
        if ((buyEnabled && buy <= 0) || (sellEnabled && sell <= 0))
            throw new IllegalArgumentException("Asigna un precio mayor que cero antes de activar.");
    }

    /**
     * An enabled side set to 0 or -1 fails the constructor check.
     */
    public Product price(boolean buying, long value) {
        return buying ? new Product(value, sell, buyEnabled, sellEnabled, sellLot)
                : new Product(buy, value, buyEnabled, sellEnabled, sellLot);
    }

    public Product enable(boolean buying, boolean value) {
        return buying ? new Product(buy, sell, value, sellEnabled, sellLot)
                : new Product(buy, sell, buyEnabled, value, sellLot);
    }

    /**
     * Buying costs buy times quantity. Selling costs sell times the number of lots, so with sell
     * 50 and lot 16, 64 units give 200, while 20 units are rejected.
     */
    public long quote(boolean buying, int quantity) {
        if (quantity < 1 || quantity > InventoryPlan.MAX_QUANTITY) throw new IllegalArgumentException("Cantidad: 1 a " + InventoryPlan.MAX_QUANTITY + '.');
        if (buying ? !buyEnabled : !sellEnabled) throw new IllegalArgumentException("Operacion desactivada.");
        if (!buying && quantity % sellLot != 0) throw new IllegalArgumentException("Vende en lotes de " + sellLot + " unidades.");
        // multiplyExact throws ArithmeticException on long overflow before Money.check sees the
        // total.
        long total = Math.multiplyExact(buying ? buy : sell, buying ? quantity : quantity / sellLot);
        Money.check(total);
        return total;
    }

    public boolean visible() { return buyEnabled || sellEnabled; }
}
