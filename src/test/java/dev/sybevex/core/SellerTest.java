/*
 * Checks Seller, a value holding level, total sold, first sale time, last update time, sale
 * reserve and a fractional remainder. advance moves to an absolute time, recharging the reserve up
 * to capacity and raising the level once earned. paid spends reserve, and encode and decode store
 * the value as text.
 */
package dev.sybevex.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SellerTest {
    static final long HOUR = Seller.HOUR, DAY = Seller.DAY;

    @Test
    void reserveRechargesCarryingRemainderUpToCapacity() {
        var empty = new Seller(1, 0, -1, 0, 0, 0);
        // At level 1 the reserve gains 1_000_000 in half an HOUR, so 2_000_000 per HOUR, and stops
        // at capacity.
        assertEquals(new Seller(1, 0, -1, HOUR / 2, 1_000_000, 0), empty.advance(HOUR / 2));
        assertEquals(new Seller(1, 0, -1, 10 * HOUR, Seller.capacity(1), 0), new Seller(1, 0, -1, 0, 1_900_000, 0).advance(10 * HOUR));
        var tick = empty.advance(1);
        // One time unit adds 2_000_000 to the remainder. At the next unit it reaches 4_000_000:
        // one HOUR's worth turns into one unit of reserve and 400_000 carries over.
        assertEquals(new Seller(1, 0, -1, 1, 0, 2_000_000), tick);
        assertEquals(new Seller(1, 0, -1, 2, 1, 400_000), tick.advance(2));
        // advance takes an absolute time, so advancing to an earlier time returns the same value.
        assertEquals(tick, tick.advance(0));
    }

    @Test
    void levelNeedsBothSalesAndDays() {
        // Level 2 needs sales of 40_000_000 and a full DAY since the first sale; falling one short
        // on either keeps level 1.
        assertEquals(1, new Seller(1, 40_000_000, 0, 0, 0, 0).advance(DAY - 1).level());
        assertEquals(2, new Seller(1, 40_000_000, 0, 0, 0, 0).advance(DAY).level());
        assertEquals(1, new Seller(1, 39_999_999, 0, 0, 0, 0).advance(30 * DAY).level());
        assertEquals(6, new Seller(1, 1_300_000_000, 0, 0, 0, 0).advance(10 * DAY).level());
        // The constructor refuses a level not yet earned, a reserve above capacity, a remainder of
        // a full HOUR, and a first sale time set with nothing sold.
        assertThrows(IllegalArgumentException.class, () -> new Seller(2, 40_000_000, 0, DAY - 1, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new Seller(1, 0, -1, 0, Seller.capacity(1) + 1, 0));
        assertThrows(IllegalArgumentException.class, () -> new Seller(1, 0, -1, 0, 0, HOUR));
        assertThrows(IllegalArgumentException.class, () -> new Seller(1, 0, 0, 0, 0, 0));
    }

    @Test
    void paidConsumesReserveAndUnrestrictedDoesNot() {
        var first = Seller.initial(0).paid(500, 0);
        // The first payment records its time as the first sale and spends reserve; a later payment
        // keeps the first time.
        assertEquals(new Seller(1, 500, 0, 0, 2_000_000 - 500, 0), first);
        assertEquals(0, first.paid(100, 10).firstSale());
        // A payment above the 1_999_500 reserve left throws, and so does a zero amount.
        assertEquals("Reserva de venta insuficiente. Consulta /shop level.",
                assertThrows(IllegalArgumentException.class, () -> first.paid(2_000_000, 0)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> first.paid(0, 0));
        // paidUnrestricted adds to sold without touching the reserve.
        assertEquals(new Seller(1, 5_000_500, 0, 0, 2_000_000 - 500, 0), first.paidUnrestricted(5_000_000, 0));
        assertThrows(IllegalArgumentException.class, () -> first.paidUnrestricted(0, 0));
    }

    @Test
    void encodeDecodeRoundTripAndCorruptText() {
        var seller = new Seller(1, 500, 0, 7, 1_999_500, 123);
        // encode writes six comma-separated fields in constructor order; decode refuses a wrong
        // field count or a non-number.
        assertEquals("1,500,0,7,1999500,123", seller.encode());
        assertEquals(seller, Seller.decode(seller.encode()));
        assertThrows(IllegalArgumentException.class, () -> Seller.decode("1,2,3"));
        assertThrows(IllegalArgumentException.class, () -> Seller.decode("x,0,-1,0,0,0"));
    }
}
