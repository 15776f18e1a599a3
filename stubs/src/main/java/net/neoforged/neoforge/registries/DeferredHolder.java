// Stand-in for NeoForge's DeferredHolder: the value registered under an id, available once registration ran.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Identifier id;
    private T value;

    protected DeferredHolder(Identifier id) {
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    public boolean isBound() {
        return value != null;
    }

    void bind(T registered) {
        value = registered;
    }

    @Override
    public T get() {
        // NeoForge looks the value up lazily and throws NullPointerException when unbound.
        if (value == null) {
            throw new IllegalStateException("Registry object not registered yet: " + id);
        }
        return value;
    }
}
