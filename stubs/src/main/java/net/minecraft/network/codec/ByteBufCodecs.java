// Stand-in for Minecraft's ByteBufCodecs: stream codecs for plain values.
package net.minecraft.network.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

public interface ByteBufCodecs {
    /**
     * Minecraft's VAR_LONG works on any ByteBuf.
     */
    StreamCodec<RegistryFriendlyByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override public Long decode(RegistryFriendlyByteBuf buffer) { return buffer.readVarLong(); }
        @Override public void encode(RegistryFriendlyByteBuf buffer, Long value) { buffer.writeVarLong(value); }
    };
}
