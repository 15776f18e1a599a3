/*
 * Tracks a seller's level, lifetime sales and hourly sales reserve as an immutable value whose
 * constructor rejects any state that breaks the level thresholds. advance recharges the reserve
 * for elapsed time and raises the level once both the sales and the day thresholds of the next
 * level are met. paid and paidUnrestricted advance to the given time, add the sale, then advance
 * again at the same time so that any level-up applies. encode and decode store the six components
 * as comma-separated text.
 */
package dev.sybevex.core;

/** Conservative progression and reserve. Extreme sales may advance, never bypass, limits. */
public record Seller(int level, long sold, long firstSale, long updated, long available, long remainder) {
    public static final long HOUR = 3_600_000L, DAY = 86_400_000L;
    /**
     * The index is the level: level n requires SALES[n] sold and DAYS[n] days since the first
     * sale; entries 0 and 1 are zero, so level 1 has no requirement.
     */
    private static final long[] SALES = {0, 0, 40_000_000L, 180_000_000L, 450_000_000L, 650_000_000L,
            1_300_000_000L, 2_500_000_000L, 4_500_000_000L, 8_000_000_000L, 14_000_000_000L};
    private static final int[] DAYS = {0, 0, 1, 3, 5, 6, 10, 15, 22, 32, 45};

    public Seller {
        // firstSale is -1 exactly when nothing has been sold; remainder is the part of the last
        // recharge too small to add one unit and stays below HOUR.
        if (level < 1 || level > 10 || sold < 0 || firstSale < -1 || updated < 0 || firstSale > updated
                || available < 0 || available > capacity(level) || remainder < 0 || remainder >= HOUR || (sold == 0) != (firstSale == -1))
            throw new IllegalArgumentException("Invalid seller progress.");
        if (level > 1 && (sold < SALES[level] || firstSale < 0 || updated - firstSale < DAYS[level] * DAY))
            throw new IllegalArgumentException("Seller level does not match confirmed progress.");
    }

    /**
     * Both the reserve ceiling and the hourly recharge grow by 2,000,000 per level.
     */
    public static long capacity(int level) { return 2_000_000L * level; }
    public static Seller initial(long time) { return new Seller(1, 0, -1, time, capacity(1), 0); }

    public long hourly() { return capacity(level); }
    /**
     * At level 10 there is no next objective, so these report the current total, zero days and
     * zero still needed.
     */
    public long nextSales() { return level == 10 ? sold : SALES[level + 1]; }
    public int nextDays() { return level == 10 ? 0 : DAYS[level + 1]; }
    public long elapsed() { return firstSale < 0 ? 0 : Math.max(0, updated - firstSale); }
    public long salesNeeded() { return level == 10 ? 0 : Math.max(0, SALES[level + 1] - sold); }
    public long timeNeeded() { return level == 10 ? 0 : Math.max(0, DAYS[level + 1] * DAY - elapsed()); }

    /** Basis points achieved from {@code start} to the next objective. */
    private static int progress(long value, long start, long target) {
        if (value <= start) return 0;
        if (value >= target) return 10_000;
        // Linear between thresholds: level 2 spans 40,000,000 to 180,000,000 sold, so 110,000,000
        // sold gives 5,000 basis points.
        return (int) ((value - start) * 10_000 / (target - start));
    }

    public int salesProgress() {
        return level == 10 ? 10_000 : progress(sold, SALES[level], SALES[level + 1]);
    }

    public int timeProgress() {
        return level == 10 ? 10_000 : progress(elapsed(), DAYS[level] * DAY, DAYS[level + 1] * DAY);
    }

    /** Only advertise the level by the slower independent requirement. */
    public int progress() {
        return Math.min(salesProgress(), timeProgress());
    }

    /**
     * Recharge the hourly reserve over at most one hour of elapsed time, carrying the sub-tick
     * remainder. {@code updated} moves to the new time, so truncated fractions are not recounted later.
     */
    public Seller advance(long now) {
        // Time never runs backwards, and at most one hour is credited, which is enough to refill
        // the reserve from empty.
        long updated = Math.max(this.updated, now), charged = Math.min(HOUR, updated - this.updated);
        // At level 1, 30 minutes gives 1,800,000 × 2,000,000 / 3,600,000 = 1,000,000 gained.
        long numerator = charged * hourly() + remainder, gained = numerator / HOUR;
        // The remainder is dropped once the reserve is full, so fractions beyond the ceiling never
        // carry over.
        long next = Math.min(hourly(), available + gained), left = next == hourly() ? 0 : numerator % HOUR;
        int nextLevel = level;
        // Levels rise one at a time, each checked against its own thresholds at the new time, so
        // one call can climb several levels but skip none; the reserve keeps its amount while its
        // ceiling grows.
        while (nextLevel < 10 && firstSale >= 0 && sold >= SALES[nextLevel + 1]
                && updated - firstSale >= DAYS[nextLevel + 1] * DAY) nextLevel++;
        return new Seller(nextLevel, sold, firstSale, updated, next, left);
    }

    public Seller paid(long amount, long now) {
        if (amount <= 0) throw new IllegalArgumentException("Venta mayor que cero requerida.");
        // Advancing first lets the recharge for elapsed time count before the reserve is compared
        // with the amount.
        Seller current = advance(now);
        if (amount > current.available) throw new IllegalArgumentException("Reserva de venta insuficiente. Consulta /shop level.");
        // The first sale stamps firstSale with the advanced time; the trailing advance credits no
        // time and only re-checks level thresholds against the new total.
        return new Seller(current.level, Math.addExact(current.sold, amount), current.firstSale < 0 ? current.updated : current.firstSale,
                current.updated, current.available - amount, current.remainder).advance(current.updated);
    }

    /** Records a sale without consuming the reserve. */
    public Seller paidUnrestricted(long amount, long now) {
        // Unlike paid, the amount must also pass Money.check.
        Money.check(amount); if (amount == 0) throw new IllegalArgumentException("Venta mayor que cero requerida.");
        Seller current = advance(now);
        return new Seller(current.level, Math.addExact(current.sold, amount), current.firstSale < 0 ? current.updated : current.firstSale,
                current.updated, current.available, current.remainder).advance(current.updated);
    }

    public String encode() { return level + "," + sold + "," + firstSale + "," + updated + "," + available + "," + remainder; }
    public static Seller decode(String text) {
        // The -1 limit keeps trailing empty fields, so a trailing comma yields seven fields and is
        // rejected; bad numbers throw NumberFormatException, an IllegalArgumentException, and the
        // constructor re-checks every invariant.
        String[] v = text.split(",", -1);
        if (v.length != 6) throw new IllegalArgumentException("Corrupt seller progress.");
        return new Seller(Integer.parseInt(v[0]), Long.parseLong(v[1]), Long.parseLong(v[2]), Long.parseLong(v[3]),
                Long.parseLong(v[4]), Long.parseLong(v[5]));
    }
}
