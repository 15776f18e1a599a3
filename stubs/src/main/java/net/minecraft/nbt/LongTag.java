// Stand-in for Minecraft's LongTag: an NBT long value.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    @Override public byte getId() { return 4; }
    @Override public Tag copy() { return this; }
    /**
     * Prints the bare number here; Minecraft's LongTag prints SNBT, as "1L".
     */
    @Override public String toString() { return String.valueOf(value); }
}
