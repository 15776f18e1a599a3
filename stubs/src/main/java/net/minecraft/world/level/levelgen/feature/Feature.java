// Stand-in for Minecraft's (configured) Feature: keeps its JSON ({"type":..., "config":...}).
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

public class Feature<FC> {
    public static final Codec<Feature<?>> DIRECT_CODEC = Codec.of(Feature::json,
        value -> new Feature<>(JsonOps.INSTANCE.fromJava(value).getAsJsonObject()));
    private final JsonObject json;

    public Feature(JsonObject json) {
        this.json = json.deepCopy();
    }

    public JsonObject json() { return json.deepCopy(); }
    public String type() { return json.has("type") ? json.get("type").getAsString() : ""; }
}
