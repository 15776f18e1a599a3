/*
 * Checks Product, which holds buy and sell prices in cents, an enabled flag for each side, and a
 * sell lot size. quote prices buys per unit and sells per complete lot. It refuses disabled sides,
 * partial lots, and quantities or totals out of range.
 */
package dev.sybevex.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ProductTest {
    @Test
    void quotesBuyPerUnitAndSellPerLot() {
        var product = new Product(100, 30, true, true, 4);
        // 3 * 100 = 300; 8 units are two lots of 4 at 30 each, so 60.
        assertEquals(300, product.quote(true, 3));
        assertEquals(60, product.quote(false, 8));
        // Enabling both sides on a product that has only a buy price leaves sell off.
        var priced = Product.UNCONFIGURED.price(true, 50).enable(true, true);
        assertEquals(50, priced.quote(true, 1));
        assertFalse(priced.sellEnabled());
    }

    @Test
    void refusals() {
        var product = new Product(100, 30, true, false, 4);
        assertEquals("Operacion desactivada.", assertThrows(IllegalArgumentException.class, () -> product.quote(false, 4)).getMessage());
        var lots = product.enable(false, true);
        assertEquals("Vende en lotes de 4 unidades.", assertThrows(IllegalArgumentException.class, () -> lots.quote(false, 6)).getMessage());
        // Quantities must lie between 1 and 36 * 64, and a total past Money.MAX, such as two units
        // at MAX, is refused.
        assertThrows(IllegalArgumentException.class, () -> product.quote(true, 0));
        assertThrows(IllegalArgumentException.class, () -> product.quote(true, 36 * 64 + 1));
        assertThrows(IllegalArgumentException.class, () -> new Product(Money.MAX, -1, true, false).quote(true, 2));
        // Refused: enabling an unconfigured product, a price of 0, and a lot size of 0 or above 36
        // * 64.
        assertThrows(IllegalArgumentException.class, () -> Product.UNCONFIGURED.enable(true, true));
        assertThrows(IllegalArgumentException.class, () -> product.price(true, 0));
        assertThrows(IllegalArgumentException.class, () -> new Product(1, 1, true, true, 0));
        assertThrows(IllegalArgumentException.class, () -> new Product(1, 1, true, true, 36 * 64 + 1));
    }

    @Test
    void visibleWhenEitherSideEnabled() {
        assertFalse(Product.UNCONFIGURED.visible());
        // A sell-only product is visible; an unconfigured one is not.
        assertTrue(new Product(-1, 5, false, true).visible());
    }
}
