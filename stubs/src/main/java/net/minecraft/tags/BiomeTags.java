// Stand-in for Minecraft's BiomeTags: biome tag keys the code names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

/**
 * Only two of Minecraft's biome tags exist here.
 */
public final class BiomeTags {
    public static final TagKey<Biome> IS_NETHER = bind("is_nether");
    public static final TagKey<Biome> IS_END = bind("is_end");

    private BiomeTags() {}

    private static TagKey<Biome> bind(String name) {
        return TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }
}
