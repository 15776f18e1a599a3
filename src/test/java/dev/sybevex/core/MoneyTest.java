/*
 * Checks Money, which holds amounts as whole cents in a long. It parses decimal text with at most
 * two decimals, formats with two, converts legacy values by multiplying by ten, rounds up to a
 * quantum, and range-checks against 0 and Money.MAX.
 */
package dev.sybevex.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MoneyTest {
    @Test
    void parseAcceptsUpToTwoDecimals() {
        assertEquals(0, Money.parse("0"));
        assertEquals(1200, Money.parse("12"));
        assertEquals(1250, Money.parse("12.5"));
        assertEquals(1205, Money.parse("12.05"));
        // Rejected: three decimals, a sign, letters, empty text, a bare trailing or leading dot, a
        // comma, and an amount above Money.MAX.
        for (String bad : new String[]{"1.234", "-1", "abc", "", "1.", ".5", "1,5", "999999999999.99"})
            assertThrows(IllegalArgumentException.class, () -> Money.parse(bad), bad);
    }

    @Test
    void formatShowsTwoDecimals() {
        assertEquals("12.50", Money.format(1250));
        assertEquals("0.05", Money.format(5));
    }

    @Test
    void fromLegacyScalesByTenWithinRange() {
        assertEquals(250, Money.fromLegacy(25));
        // 1_000_000_000_000 scales exactly to MAX and one more is refused, so MAX is
        // 10_000_000_000_000 cents.
        assertEquals(Money.MAX, Money.fromLegacy(1_000_000_000_000L));
        assertThrows(IllegalArgumentException.class, () -> Money.fromLegacy(-1));
        assertThrows(IllegalArgumentException.class, () -> Money.fromLegacy(1_000_000_000_001L));
    }

    @Test
    void roundUpToQuantum() {
        assertEquals(110, Money.roundUp(101, 10));
        assertEquals(110, Money.roundUp(110, 10));
        assertEquals(101, Money.roundUp(101, 1));
        // Results above MAX are clamped to it; a quantum of 5 is refused while 1 and 10 are
        // accepted.
        assertEquals(Money.MAX, Money.roundUp(Money.MAX + 1, 10));
        assertThrows(IllegalArgumentException.class, () -> Money.roundUp(100, 5));
    }

    @Test
    void checkLimits() {
        assertDoesNotThrow(() -> Money.check(Money.MAX));
        assertThrows(IllegalArgumentException.class, () -> Money.check(-1));
        assertThrows(IllegalArgumentException.class, () -> Money.check(Money.MAX + 1));
    }
}
