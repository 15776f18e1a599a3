// Stand-in for NeoForge's RegisterEvent: posted on the mod bus once per registry, when its entries are to be added.
package net.neoforged.neoforge.registries;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    /**
     * Only these four built-in registries are known and any other key throws, while NeoForge posts
     * RegisterEvent for every registry.
     */
    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = Map.of(
            Registries.BLOCK, BuiltInRegistries.BLOCK,
            Registries.ITEM, BuiltInRegistries.ITEM,
            Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Registries.MENU, BuiltInRegistries.MENU);
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
        this.registry = REGISTRIES.get(registryKey);
        if (registry == null) {
            throw new IllegalArgumentException("No built-in registry for " + registryKey);
        }
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public Registry<?> getRegistry() {
        return registry;
    }
}
