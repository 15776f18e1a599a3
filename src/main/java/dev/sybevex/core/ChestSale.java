/*
 * Immutable chest sale checkpoint whose compact constructor rejects null fields, out-of-range
 * values and inventory text that is not Base64.
 */
package dev.sybevex.core;

import java.util.Base64;
import java.util.Objects;
import java.util.UUID;

public record ChestSale(
        UUID chest,
        UUID owner,
        String location,
        long revision,
        long total,
        String inventory) {
    public ChestSale {
        Objects.requireNonNull(chest);
        Objects.requireNonNull(owner);
        Objects.requireNonNull(location);
        Objects.requireNonNull(inventory);
        // Accepted bounds: location not blank and at most 256 chars; revision and total at least
        // 1; inventory 1 to 524,288 chars.
        if (location.isBlank()
                || location.length() > 256
                || revision < 1L
                || total < 1L
                || inventory.isEmpty()
                || inventory.length() > 524_288) {
            throw new IllegalArgumentException("Invalid chest sale checkpoint.");
        }
        Money.check(total);
        try {
            // Decoding only validates; the result is dropped, and a decode failure is rethrown
            // with its cause.
            Base64.getDecoder().decode(inventory);
        } catch (IllegalArgumentException error) {
            throw new IllegalArgumentException("Invalid chest inventory encoding.", error);
        }
    }
}
