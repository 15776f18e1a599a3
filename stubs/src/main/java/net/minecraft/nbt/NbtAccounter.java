// Stand-in for Minecraft's NbtAccounter: limits how many bytes of NBT may be read.
package net.minecraft.nbt;

public final class NbtAccounter {
    private final long quota;
    private long used;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public void accountBytes(long bytes) {
        used += bytes;
        // Throws IllegalArgumentException here; Minecraft's NbtAccounter throws
        // NbtAccounterException.
        if (used > quota) throw new IllegalArgumentException("NBT data larger than " + quota + " bytes");
    }
}
