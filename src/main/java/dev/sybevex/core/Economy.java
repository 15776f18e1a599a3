/*
 * Declares player balance storage with two-step trades. prepare returns a Pending record and
 * finish takes its transaction id, and every method that writes may throw IOException.
 */
package dev.sybevex.core;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/** Stores player balances and pending transactions. */
public interface Economy {
    /**
     * before and after hold the player's balance on each side of the trade.
     */
    record Pending(UUID transaction, UUID player, long before, long after, String item,
                   int quantity, boolean buying, long createdAt) {}

    long balance(UUID player);

    void setBalance(UUID player, long amount) throws IOException;

    Pending prepare(UUID player, String item, int quantity, boolean buying, long total)
            throws IOException;

    void finish(UUID transaction) throws IOException;

    Map<UUID, Pending> pending();

    void resolve(UUID player, boolean completed) throws IOException;
}
