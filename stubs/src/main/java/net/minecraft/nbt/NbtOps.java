// Stand-in for Minecraft's NbtOps: neutral Java values to NBT tags and back.
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override
    public Tag fromJava(Object value) {
        return switch (value) {
            case Tag tag -> tag.copy();
            case JsonElement json -> fromJava(JsonOps.INSTANCE.toJava(json));
            case String s -> new StringTag(s);
            case Integer i -> new IntTag(i);
            case Long l -> new LongTag(l);
            case Byte b -> new ByteTag(b);
            case Boolean b -> new ByteTag((byte) (b ? 1 : 0));
            // Shorts and floats become DoubleTag here, since this stub has no ShortTag or
            // FloatTag, unlike Minecraft's NBT.
            case Number n -> new DoubleTag(n.doubleValue());
            case Map<?, ?> map -> {
                CompoundTag tag = new CompoundTag();
                map.forEach((k, v) -> tag.put(String.valueOf(k), fromJava(v)));
                yield tag;
            }
            case List<?> list -> {
                ListTag tag = new ListTag();
                list.forEach(v -> tag.add(fromJava(v)));
                yield tag;
            }
            case null, default -> throw new IllegalArgumentException("Cannot convert to NBT: " + value);
        };
    }

    @Override
    public Object toJava(Tag value) {
        return switch (value) {
            case CompoundTag c -> {
                Map<String, Object> map = new LinkedHashMap<>();
                c.keySet().forEach(key -> map.put(key, toJava(c.get(key))));
                yield map;
            }
            case ListTag l -> l.stream().map(this::toJava).toList();
            case StringTag s -> s.value();
            case IntTag i -> i.value();
            case LongTag l -> l.value();
            case ByteTag b -> b.value();
            case DoubleTag d -> d.value();
            case null, default -> throw new IllegalArgumentException("Unknown tag " + value);
        };
    }
}
