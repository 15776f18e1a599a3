// Stand-in for DataFixerUpper's DynamicOps: converts between a format T and neutral Java values.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T fromJava(Object value);

    Object toJava(T value);
}
