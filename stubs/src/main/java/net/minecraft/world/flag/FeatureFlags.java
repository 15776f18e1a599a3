// Stand-in for Minecraft's FeatureFlags: the default enabled feature flags.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.of("minecraft:vanilla");

    private FeatureFlags() {}
}
