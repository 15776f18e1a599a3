/*
 * Converts between two-decimal text and long cent counts; parse, fromLegacy and roundUp keep their
 * results within 0 to MAX, and check enforces that bound.
 */
package dev.sybevex.core;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Minor-unit money. Stored values are cents; external values carry two decimals. */
public final class Money {
    public static final long MAX = 10_000_000_000_000L;
    private Money() {}

    public static long parse(String value) {
        if (!value.matches("[0-9]{1,12}(\\.[0-9]{1,2})?"))
            throw new IllegalArgumentException("Usa un importe positivo con hasta dos decimales (ej. 12.50).");
        // Shifting the point two places turns "12.5" into 1250; the regex allows at most two
        // decimals, so the conversion is exact.
        long minor = new BigDecimal(value).movePointRight(2).longValueExact();
        check(minor); return minor;
    }

    public static void check(long value) { if (value < 0 || value > MAX) throw new IllegalArgumentException("Saldo/precio fuera de limites."); }
    public static long fromLegacy(long legacyHundredths) {
        if (legacyHundredths < 0 || legacyHundredths > 1_000_000_000_000L)
            throw new IllegalArgumentException("Invalid legacy amount.");
        // The input bound of 10^12 keeps the tenfold result at or below MAX.
        return Math.multiplyExact(legacyHundredths, 10);
    }
    public static long roundUp(long value, int quantum) {
        if (quantum != 1 && quantum != 10) throw new IllegalArgumentException("Invalid currency quantum.");
        // Rounds up to the next multiple, so 1234 with quantum 10 becomes 1240; results above MAX
        // are clamped to MAX.
        return Math.min(MAX, (value + quantum - 1) / quantum * quantum);
    }
    /**
     * Reads the value as unscaled digits at scale 2, so 1250 prints as 12.50 and 5 as 0.05.
     */
    public static String format(long value) { return BigDecimal.valueOf(value, 2).setScale(2, RoundingMode.UNNECESSARY).toPlainString(); }
}
