/*
 * Checks I18n.translate for English and Spanish locales. An en_us locale turns known Spanish
 * source text into English, whether the text is a whole pattern or a known prefix followed by free
 * text. Spanish locales keep the source as written, and text with no entry comes back unchanged.
 */
package dev.sybevex.minecraft;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class I18nTest {
    @Test
    void translatesPatternsForEnglishAndKeepsSpanishSources() {
        // The pattern is translated first and the argument then fills %s, so "5.00" survives into
        // the English text.
        assertEquals("Balance: 5.00", I18n.translate("en_us", "Saldo: %s", "5.00"));
        assertEquals("Saldo: 5.00", I18n.translate("es_mx", "Saldo: %s", "5.00"));
        assertEquals("Unknown text", I18n.translate("en_us", "Unknown text"));
        // A null locale still yields English, and with no arguments the %s stays in the result
        // unfilled.
        assertEquals("Balance: %s", I18n.translate(null, "Saldo: %s"));
    }

    @Test
    void translatesPrefixedAndLotMessagesWithTheirArguments() {
        // The inner call translates the advancement name on its own; the outer call then matches
        // only the Spanish prefix and keeps the already English remainder.
        assertEquals("Complete this advancement first: Smelt an iron ingot",
                I18n.translate("en_us", "Completa primero el progreso: " + I18n.translate("en_us", "Funde un lingote de hierro")));
        assertEquals("Product banned from the shop: CREATIVE_BLOCKED",
                I18n.translate("en_us", "Producto prohibido en la tienda: CREATIVE_BLOCKED"));
        assertEquals("Item not registered: minecraft:nope", I18n.translate("en_us", "Item no registrado: minecraft:nope"));
        assertEquals("Item no registrado: minecraft:nope", I18n.translate("es_es", "Item no registrado: minecraft:nope"));
        // The lot size 16 sits inside the sentence, yet the sentence is still matched and the
        // number carried over.
        assertEquals("Sell in lots of 16 units.", I18n.translate("en_us", "Vende en lotes de 16 unidades."));
        assertEquals("Vende en lotes de 16 unidades.", I18n.translate("es_es", "Vende en lotes de 16 unidades."));
    }
}
