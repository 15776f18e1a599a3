// Stand-in for Forge's RegistryObject: a deferred entry whose value exists once its registry's RegisterEvent has run.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public final class RegistryObject<T> implements Supplier<T> {
    private final Identifier id;
    private final Supplier<? extends T> factory;
    private T value;

    RegistryObject(Identifier id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    T create() {
        if (value == null) value = factory.get();
        return value;
    }

    public Identifier getId() { return id; }

    public boolean isPresent() { return value != null; }

    @Override
    public T get() {
        // This stub throws IllegalStateException here, where Forge's RegistryObject throws
        // NullPointerException.
        if (value == null) throw new IllegalStateException("Registry object not present: " + id);
        return value;
    }
}
