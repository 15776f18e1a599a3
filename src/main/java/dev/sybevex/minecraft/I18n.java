/*
 * Translates Spanish source strings into a client's language by looking them up in two JSON tables
 * read from the classpath when the class initializes. Clients whose language starts with "es_" get
 * the es_es table and everyone else gets en_us. Messages with a variable tail are first rewritten
 * into a "%s" pattern, so one key covers every value. The component and error methods wrap the
 * result in literal chat components and default to English when the command source is not a
 * player.
 */
package dev.sybevex.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/** Textos vinculados al idioma del cliente. */
public final class I18n {
    /**
     * Both tables load during class initialization. A missing or unreadable file makes load throw
     * ExceptionInInitializerError, so the class fails instead of running without text.
     */
    private static final Map<String, String> ENGLISH = load("en_us");
    private static final Map<String, String> SPANISH = load("es_es");

    private static Map<String, String> load(String locale) {
        try (InputStream input = I18n.class.getResourceAsStream(
            "/sybevex/i18n/" + locale + ".json"
        )) {
            if (input == null)
                throw new IllegalStateException("Missing SybeVex translations");
            return new Gson().fromJson(
                new InputStreamReader(input, StandardCharsets.UTF_8),
                new TypeToken<Map<String, String>>() {}.getType()
            );
        } catch (Exception exception) {
            // The catch also wraps the IllegalStateException thrown for a missing resource.
            throw new ExceptionInInitializerError(exception);
        }
    }

    private I18n() {}

    /**
     * Keys are the Spanish text itself, and unknown keys fall back to that text, so an
     * untranslated message is shown in Spanish. Arguments are formatted with Locale.ROOT.
     */
    public static String translate(String language, String spanish, Object... args) {
        // Only messages without args are rewritten, which lets exception messages that already
        // embed a value find their key. For example, "Item no registrado: foo:bar" is retried as
        // pattern "Item no registrado: %s" with arg "foo:bar". The retry has one arg, so it does
        // not recurse again.
        if (args.length == 0 && spanish != null) {
            for (String prefix : List.of(
                "Item no registrado: ",
                "Completa primero el progreso: ",
                "Producto prohibido en la tienda: "
            )) {
                if (spanish.startsWith(prefix)) {
                    return translate(language, prefix + "%s",
                        spanish.substring(prefix.length()));
                }
            }
            // "Vende en lotes de " is 18 characters and " unidades." is 10, so "Vende en lotes de
            // 64 unidades." yields the argument "64".
            if (spanish.matches("Vende en lotes de [0-9]+ unidades\\.")) {
                return translate(
                    language,
                    "Vende en lotes de %s unidades.",
                    spanish.substring(18, spanish.length() - 10)
                );
            }
        }
        // Any "es_" variant, such as es_mx or es_ar, uses the es_es table. A null language uses
        // English.
        boolean es = language != null
            && language.toLowerCase(Locale.ROOT).startsWith("es_");
        String pattern = (es ? SPANISH : ENGLISH).getOrDefault(spanish, spanish);
        return args.length == 0 ? pattern : String.format(Locale.ROOT, pattern, args);
    }

    public static String language(ServerPlayer player) {
        return player.clientInformation().language();
    }

    public static MutableComponent component(
        ServerPlayer player,
        String spanish,
        Object... args
    ) {
        return Component.literal(
            translate(language(player), spanish, args)
        );
    }

    public static MutableComponent component(
        CommandSourceStack source,
        String spanish,
        Object... args
    ) {
        // Sources that are not players, such as the console, get English.
        return source.getEntity() instanceof ServerPlayer player
            ? component(player, spanish, args)
            : Component.literal(translate("en_us", spanish, args));
    }

    /**
     * The exception message is translated on its own first, then inserted into the translated
     * "SybeVex: %s" wrapper, so two lookups are made.
     */
    public static Component error(ServerPlayer player, Exception exception) {
        return component(
            player,
            "SybeVex: %s",
            translate(language(player), exception.getMessage())
        );
    }

    public static Component error(
        CommandSourceStack source,
        Exception exception
    ) {
        // The language is needed here only for the inner message. The outer component call repeats
        // the player check itself.
        String language = source.getEntity() instanceof ServerPlayer player
            ? language(player)
            : "en_us";

        return component(
            source,
            "SybeVex: %s",
            translate(language, exception.getMessage())
        );
    }
}
