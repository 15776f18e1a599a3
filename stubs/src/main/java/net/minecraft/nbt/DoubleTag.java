// Stand-in for Minecraft's DoubleTag: an NBT double value.
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
    @Override public byte getId() { return 6; }
    @Override public Tag copy() { return this; }
    /**
     * Prints the bare number here; Minecraft's DoubleTag prints SNBT, as "1.0d".
     */
    @Override public String toString() { return String.valueOf(value); }
}
