// Stand-in for Minecraft's Ingredient: item ids and item tags ("#ns:path") a recipe slot accepts.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.recipe.v1.ingredient.FabricIngredient;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class Ingredient implements FabricIngredient {
    public static final Codec<Ingredient> CODEC = Codec.of(i -> i.custom != null ? i.custom : i.values, Ingredient::read);
    private final List<String> values;
    private final Object custom;

    private Ingredient(List<String> values, Object custom) {
        this.values = List.copyOf(values);
        this.custom = custom;
    }

    private static Ingredient read(Object value) {
        List<String> out = new ArrayList<>();
        // A Fabric custom ingredient is kept only as its raw map, and only the ids under its base
        // key are listed, whereas Fabric decodes it with the serializer registered for its
        // fabric:type.
        if (value instanceof Map<?, ?> map && map.containsKey("fabric:type")) {
            if (map.containsKey("base")) out.addAll(read(map.get("base")).values);
            return new Ingredient(out, value);
        }
        if (value instanceof List<?> list) list.forEach(e -> add(e, out));
        else add(value, out);
        if (out.isEmpty()) throw new IllegalArgumentException("Empty ingredient");
        return new Ingredient(out, null);
    }

    private static void add(Object value, List<String> out) {
        String entry = value instanceof String s ? s
            : value instanceof Map<?, ?> m && m.get("item") instanceof String s ? s
            : value instanceof Map<?, ?> m && m.get("tag") instanceof String s ? "#" + s : null;
        if (entry == null) throw new IllegalArgumentException("Unsupported ingredient: " + value);
        boolean tag = entry.startsWith("#");
        Identifier id = Identifier.parse(tag ? entry.substring(1) : entry);
        if (!tag && !BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item: " + id);
        out.add(tag ? "#" + id : id.toString());
    }

    public Stream<Holder<Item>> items() {
        return values.stream().<Holder<Item>>flatMap(v -> v.startsWith("#")
            ? BuiltInRegistries.ITEM.get(TagKey.create(Registries.ITEM, Identifier.parse(v.substring(1))))
                .map(HolderSet::stream).orElse(Stream.empty())
            : BuiltInRegistries.ITEM.get(Identifier.parse(v)).stream()).distinct();
    }

    public boolean isSimple() { return custom == null; }
    @Override public boolean requiresTesting() { return custom != null; }
    @Override public String toString() { return "Ingredient" + values; }
}
