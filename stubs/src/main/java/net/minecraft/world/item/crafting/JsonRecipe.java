// Stand-in for Minecraft's data-driven recipes: keeps the recipe JSON and derives ingredients and results from it.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public class JsonRecipe implements Recipe<Object> {
    private static final Set<String> COOKING = Set.of("minecraft:smelting", "minecraft:blasting",
        "minecraft:smoking", "minecraft:campfire_cooking");
    private final JsonObject json;
    private final String type;

    protected JsonRecipe(JsonObject json) {
        this.json = json.deepCopy();
        this.type = json.get("type").getAsString();
    }

    /**
     * Any type string is accepted and kept as raw JSON, whereas Minecraft decodes each recipe with
     * the serializer registered for its type and rejects an unknown type.
     */
    public static JsonRecipe fromJson(JsonObject json) {
        if (!json.has("type")) throw new IllegalArgumentException("Recipe without type");
        return COOKING.contains(json.get("type").getAsString()) ? new AbstractCookingRecipe(json) {} : new JsonRecipe(json);
    }

    public JsonObject json() { return json.deepCopy(); }

    @Override
    public boolean isSpecial() {
        return type.startsWith("minecraft:crafting_special_") || type.equals("minecraft:crafting_decorated_pot");
    }

    @Override
    public PlacementInfo placementInfo() {
        List<Ingredient> out = new ArrayList<>();
        if (json.has("pattern") && json.has("key")) {
            JsonObject key = json.getAsJsonObject("key");
            for (JsonElement row : json.getAsJsonArray("pattern")) for (char c : row.getAsString().toCharArray()) {
                if (c == ' ') continue;
                if (!key.has(String.valueOf(c))) throw new IllegalArgumentException("Pattern key not defined: " + c);
                out.add(ingredient(key.get(String.valueOf(c))));
            }
        } else for (String field : List.of("template", "base", "addition", "ingredient", "ingredients")) {
            JsonElement e = json.get(field);
            if (e != null && field.equals("ingredients") && e.isJsonArray()) e.getAsJsonArray().forEach(x -> out.add(ingredient(x)));
            else if (e != null) out.add(ingredient(e));
        }
        return new PlacementInfo(List.copyOf(out));
    }

    private static Ingredient ingredient(JsonElement element) {
        return Ingredient.CODEC.read(JsonOps.INSTANCE.toJava(element));
    }

    /**
     * Only result slots are built here, whereas Minecraft's recipe displays also carry the
     * ingredient slots and the crafting station.
     */
    @Override
    public List<RecipeDisplay> display() {
        List<SlotDisplay> results = new ArrayList<>();
        if (json.has("result")) addResult(json.get("result"), results);
        if (json.get("results") instanceof JsonArray array) array.forEach(e -> addResult(e, results));
        if (results.isEmpty()) return List.of();
        return List.of(new RecipeDisplay(results.size() == 1 ? results.getFirst() : new SlotDisplay.Composite(results)));
    }

    private static void addResult(JsonElement element, List<SlotDisplay> results) {
        Object value = JsonOps.INSTANCE.toJava(element);
        Map<?, ?> map = value instanceof Map<?, ?> m ? m : Map.of("id", value);
        Object id = map.containsKey("id") ? map.get("id") : map.get("item");
        if (!(id instanceof String)) return;
        Map<String, Object> stack = new LinkedHashMap<>();
        stack.put("id", id);
        for (String key : List.of("count", "components")) if (map.containsKey(key)) stack.put(key, map.get(key));
        results.add(new SlotDisplay.ItemStackSlotDisplay(ItemStack.CODEC.read(stack)));
    }

    @Override public String toString() { return json.toString(); }
}
