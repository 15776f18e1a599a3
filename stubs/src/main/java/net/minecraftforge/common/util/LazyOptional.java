// Stand-in for Forge's LazyOptional: a value made on first use, which its owner can invalidate.
package net.minecraftforge.common.util;

import java.util.Objects;
import java.util.Optional;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final NonNullSupplier<T> supplier;
    private T value;
    private boolean valid;

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
        this.valid = supplier != null;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    public static <T> LazyOptional<T> empty() { return EMPTY.cast(); }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    public boolean isPresent() { return valid; }

    public synchronized Optional<T> resolve() {
        if (!valid) return Optional.empty();
        if (value == null) value = Objects.requireNonNull(supplier.get(), "LazyOptional supplier returned null");
        return Optional.of(value);
    }

    public T orElse(T other) { return resolve().orElse(other); }

    /**
     * No invalidation listeners exist or run here, unlike Forge's LazyOptional.
     */
    public void invalidate() {
        valid = false;
        value = null;
    }
}
