// Stand-in for DataFixerUpper's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;

public record DataResult<R>(R value, String message) {
    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, message); }
    public Optional<R> result() { return message == null ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<String> error() { return Optional.ofNullable(message); }
    public boolean isSuccess() { return message == null; }

    /** Typed by the caller: GameAccess.encode takes an encoded item stack straight as a CompoundTag. */
    @SuppressWarnings("unchecked")
    public <X extends R> X getOrThrow() {
        if (message != null) throw new IllegalStateException(message);
        return (X) value;
    }
}
