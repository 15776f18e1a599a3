// Stand-in for Minecraft's ItemEnchantments: enchantment ids with their levels.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;

public record ItemEnchantments(Map<String, Integer> levels) {
    public static final Codec<ItemEnchantments> CODEC = Codec.of(ItemEnchantments::levels, v -> {
        Map<String, Integer> levels = new LinkedHashMap<>();
        // Any int level is kept here; Minecraft reads only levels 1 to 255.
        Codec.map(v).forEach((k, level) -> levels.put(k, Codec.INT.read(level)));
        return new ItemEnchantments(levels);
    });

    public boolean isEmpty() { return levels.isEmpty(); }
}
