/*
 * Decides whether an item matches a search query by checking its id, its current hover name, and
 * its names in four fixed locales. Name dictionaries are built lazily for each namespace and
 * locale pair and kept in this instance, so each pair's files are read at most once. For the
 * minecraft namespace, a bundled search index is merged first. Lang files from every classpath
 * entry are then merged on top.
 */
package dev.sybevex.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.sybevex.core.SearchText;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Caché de nombres traducidos de items para la búsqueda, leídos del índice propio
 * y de los archivos assets/&lt;namespace&gt;/lang/&lt;locale&gt;.json.
 */
public final class ItemSearchNames {
    /**
     * Keyed by "namespace:locale". Values are immutable copies.
     */
    private final Map<String, Map<String, String>> dictionaries = new HashMap<>();
    private static final List<String> LOCALES =
        List.of("en_us", "es_mx", "es_es", "es_ar");

    /**
     * Cheaper checks run first and the method returns on the first match. The id must contain ':',
     * because the namespace is the text before it, and without one substring throws.
     */
    public boolean matches(String id, Item item, String query) {
        if (
            SearchText.matches(id, query)
            || SearchText.matches(new ItemStack(item).getHoverName().getString(), query)
        ) return true;

        String namespace = id.substring(0, id.indexOf(':'));
        for (String locale : LOCALES) {
            // Looks the item up by its description key, the same key the lang files use.
            String name = dictionary(namespace, locale).get(item.getDescriptionId());
            if (name != null && SearchText.matches(name, query)) return true;
        }
        return false;
    }

    private Map<String, String> dictionary(String namespace, String locale) {
        return dictionaries.computeIfAbsent(namespace + ":" + locale, ignored -> {
            Map<String, String> result = new HashMap<>();
            // Only the minecraft namespace has a bundled index. A missing index is skipped
            // silently, and a read failure is logged while the lang files are still merged.
            if (namespace.equals("minecraft")) {
                try (InputStream input = ItemSearchNames.class.getResourceAsStream(
                    "/sybevex/search/" + locale + ".json"
                )) {
                    if (input != null) result.putAll(read(
                        new InputStreamReader(input, StandardCharsets.UTF_8)
                    ));
                } catch (Exception exception) {
                    ShopRuntime.LOG.warn("Cannot read search index {}", locale, exception);
                }
            }

            try {
                // getResources returns every matching file on the classpath, so several jars
                // providing the same lang file are all merged. Later files overwrite earlier keys,
                // including keys from the bundled index.
                Enumeration<URL> resources = ItemSearchNames.class.getClassLoader()
                    .getResources("assets/" + namespace + "/lang/" + locale + ".json");
                while (resources.hasMoreElements()) {
                    try (InputStream input = resources.nextElement().openStream()) {
                        result.putAll(read(
                            new InputStreamReader(input, StandardCharsets.UTF_8)
                        ));
                    }
                }
            } catch (Exception exception) {
                ShopRuntime.LOG.warn(
                    "Cannot read item translations {}:{}",
                    namespace,
                    locale,
                    exception
                );
            }
            // Failed or empty reads are cached too, so they are not retried for the life of this
            // instance.
            return Map.copyOf(result);
        });
    }

    private static Map<String, String> read(InputStreamReader reader) {
        return new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
    }
}
