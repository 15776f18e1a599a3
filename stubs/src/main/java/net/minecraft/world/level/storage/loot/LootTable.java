// Stand-in for Minecraft's LootTable: keeps its JSON and gives it back through DIRECT_CODEC.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonObject());
    public static final Codec<LootTable> DIRECT_CODEC = Codec.of(LootTable::json,
        value -> new LootTable(JsonOps.INSTANCE.fromJava(value).getAsJsonObject()));
    private final JsonObject json;

    public LootTable(JsonObject json) {
        this.json = json.deepCopy();
    }

    public JsonObject json() { return json.deepCopy(); }

    /** Each roll of each pool picks one entry; an item entry gives one of its item. No tool, luck or explosion plays a part. */
    public List<ItemStack> getRandomItems(Random random) {
        List<ItemStack> items = new ArrayList<>();
        for (JsonElement pool : json.has("pools") ? json.getAsJsonArray("pools") : List.<JsonElement>of()) {
            List<JsonElement> entries = pool.getAsJsonObject().getAsJsonArray("entries").asList();
            for (int roll = 0; roll < pool.getAsJsonObject().get("rolls").getAsInt(); roll++) {
                JsonObject entry = entries.get(random.nextInt(entries.size())).getAsJsonObject();
                if (entry.get("type").getAsString().equals("minecraft:item"))
                    items.add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString()))));
            }
        }
        return items;
    }
}
