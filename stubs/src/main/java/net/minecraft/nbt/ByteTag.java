// Stand-in for Minecraft's ByteTag: an NBT byte value.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    @Override public byte getId() { return 1; }
    @Override public Tag copy() { return this; }
    /**
     * Prints the bare number here; Minecraft's ByteTag prints SNBT, as "1b".
     */
    @Override public String toString() { return String.valueOf(value); }
}
