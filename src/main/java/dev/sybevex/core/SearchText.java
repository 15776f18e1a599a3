/*
 * Folds text for searching: NFD splits letters from their accent marks, the marks are dropped,
 * then the text is lowercased, trimmed and each whitespace run becomes one space (" Árbol  Ñu "
 * gives "arbol nu"); matches expects a query folded this way, and an empty query matches anything.
 */
package dev.sybevex.core;

import java.text.Normalizer;
import java.util.Locale;

/** Accent- and case-insensitive text matching for Spanish or English searches. */
public final class SearchText {
    private SearchText() {}

    public static String normalize(String text) {
        if (text == null) return "";
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return plain.toLowerCase(Locale.ROOT).strip().replaceAll("\\s+", " ");
    }

    public static boolean matches(String text, String normalizedQuery) {
        return normalizedQuery.isEmpty() || normalize(text).contains(normalizedQuery);
    }
}
