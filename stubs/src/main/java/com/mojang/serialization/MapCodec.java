// Stand-in for DataFixerUpper's MapCodec: the codec of a value written as the fields of a map.
package com.mojang.serialization;

public record MapCodec<A>(Codec<A> codec) {}
