// Stand-in for Minecraft's PlacedFeature: features placed in the world.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.Feature;

public record PlacedFeature(List<Holder<Feature<?>>> features) {
    public Stream<Holder<Feature<?>>> getFeatures() { return features.stream(); }
}
