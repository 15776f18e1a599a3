// Stand-in for Minecraft's LootTable: keeps its JSON and gives it back through DIRECT_CODEC.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonObject());
    public static final Codec<LootTable> DIRECT_CODEC = Codec.of(LootTable::json,
        value -> new LootTable(JsonOps.INSTANCE.fromJava(value).getAsJsonObject()));
    private final JsonObject json;

    public LootTable(JsonObject json) {
        this.json = json.deepCopy();
    }

    public JsonObject json() { return json.deepCopy(); }
}
