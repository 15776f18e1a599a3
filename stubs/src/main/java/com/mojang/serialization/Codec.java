// Stand-in for DataFixerUpper's Codec: turns a value into a neutral Java value (Map, List, String, Number, Boolean) and back.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    Codec<String> STRING = of(s -> s, v -> v instanceof String s ? s : fail("Not a string: " + v));
    Codec<Integer> INT = of(i -> i, v -> number(v).intValue());
    Codec<Long> LONG = of(l -> l, v -> number(v).longValue());
    Codec<Boolean> BOOL = of(b -> b, v -> v instanceof Boolean b ? b : number(v).intValue() != 0);

    Object write(A value);

    A read(Object value);

    static <T> T fail(String message) { throw new IllegalArgumentException(message); }

    static Number number(Object value) { return value instanceof Number n ? n : fail("Not a number: " + value); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) { return value instanceof Map<?, ?> m ? (Map<String, Object>) m : fail("Not a map: " + value); }

    static <A> Codec<A> of(Function<? super A, ?> writer, Function<Object, ? extends A> reader) {
        return new Codec<>() {
            @Override public Object write(A value) { return writer.apply(value); }
            @Override public A read(Object value) { return reader.apply(value); }
        };
    }

    default Codec<List<A>> listOf() {
        return of(values -> values.stream().map(this::write).toList(),
            v -> v instanceof List<?> list ? list.stream().map(this::read).toList() : fail("Not a list: " + v));
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> write(from.apply(b)), v -> to.apply(read(v)));
    }

    /**
     * Here and in parse, any runtime exception in write or read becomes an error result, xmap
     * functions included. In DataFixerUpper, an exception thrown by an xmap function propagates.
     */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        try {
            return DataResult.success(ops.fromJava(write(input)));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e.getMessage()));
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(read(ops.toJava(input)));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e.getMessage()));
        }
    }
}
