// Stand-in for Forge's DeferredRegister: collects entries and registers them into the built-in registry when its RegisterEvent arrives.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.IEventBus;

public final class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final List<RegistryObject<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        return new DeferredRegister<>(registryKey, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> factory) {
        if (registered) throw new IllegalStateException("Cannot add entries after registration: " + name);
        // Duplicate names are not rejected here, whereas Forge throws IllegalArgumentException for
        // a duplicate registration.
        RegistryObject<I> entry = new RegistryObject<>(Identifier.fromNamespaceAndPath(modid, name), factory);
        entries.add(entry);
        return entry;
    }

    public void register(IEventBus bus) { bus.addListener(this::onRegister); }

    private void onRegister(RegisterEvent event) {
        if (registered || !event.getRegistryKey().equals(registryKey)) return;
        registered = true;
        Registry<T> registry = registry();
        for (RegistryObject<? extends T> entry : entries) Registry.register(registry, entry.getId(), entry.create());
    }

    @SuppressWarnings("unchecked")
    private Registry<T> registry() {
        Object registry;
        // Only these six built-in registries can be targeted and any other key throws, while
        // Forge's DeferredRegister accepts any registry key.
        if (registryKey.equals(Registries.BLOCK)) registry = BuiltInRegistries.BLOCK;
        else if (registryKey.equals(Registries.ITEM)) registry = BuiltInRegistries.ITEM;
        else if (registryKey.equals(Registries.BLOCK_ENTITY_TYPE)) registry = BuiltInRegistries.BLOCK_ENTITY_TYPE;
        else if (registryKey.equals(Registries.MENU)) registry = BuiltInRegistries.MENU;
        else if (registryKey.equals(Registries.FLUID)) registry = BuiltInRegistries.FLUID;
        else if (registryKey.equals(Registries.ENTITY_TYPE)) registry = BuiltInRegistries.ENTITY_TYPE;
        else throw new IllegalArgumentException("No built-in registry for " + registryKey);
        return (Registry<T>) registry;
    }
}
