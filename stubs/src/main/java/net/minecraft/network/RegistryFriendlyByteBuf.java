// Stand-in for Minecraft's RegistryFriendlyByteBuf: a growable byte buffer.
package net.minecraft.network;

import java.util.Arrays;

/**
 * Holds no RegistryAccess and wraps no Netty buffer, so only single bytes and VarLongs can be
 * written and read.
 */
public class RegistryFriendlyByteBuf {
    private byte[] bytes = new byte[16];
    private int readerIndex;
    private int writerIndex;

    public RegistryFriendlyByteBuf writeByte(int value) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No more bytes to read");
        return bytes[readerIndex++];
    }

    public RegistryFriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte next = readByte();
            value |= (long) (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarLong too big");
    }
}
