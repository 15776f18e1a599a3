/*
 * Checks SearchText: normalize trims, collapses runs of whitespace, lowercases and strips accents,
 * and null gives empty text. matches tests whether the normalized text contains the query.
 */
package dev.sybevex.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SearchTextTest {
    @Test
    void normalizeFoldsCaseAccentsAndSpaces() {
        assertEquals("espada de diamante", SearchText.normalize("  Éspada \t DE  Diamánte "));
        assertEquals("", SearchText.normalize(null));
    }

    @Test
    void matchesByContainmentAndEmptyMatchesAll() {
        assertTrue(SearchText.matches("Pico", ""));
        assertTrue(SearchText.matches("Espada de Diamante", SearchText.normalize("DIAMÁNTE")));
        // The text side is normalized inside matches, so Ñandú contains nandu.
        assertTrue(SearchText.matches("Ñandú", "nandu"));
        assertFalse(SearchText.matches("Pico de hierro", "espada"));
    }
}
