// Stand-in for Fabric Loader's ModInitializer: the common ("main") entry point of a mod.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
