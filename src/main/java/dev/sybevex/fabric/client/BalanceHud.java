/*
 * Client-side holder of the last balance the server reported, with a flag that stays false until a
 * value arrives and again after clear.
 */
package dev.sybevex.fabric.client;

public final class BalanceHud {
    private static long balance;
    private static boolean available;

    private BalanceHud() {
    }

    public static void setBalance(long value) {
        // A negative value is ignored and leaves the earlier balance and flag as they were.
        if (value >= 0L) {
            balance = value;
            available = true;
        }
    }

    public static long balance() {
        return balance;
    }

    public static boolean isAvailable() {
        return available;
    }

    public static void clear() {
        balance = 0L;
        available = false;
    }
}
