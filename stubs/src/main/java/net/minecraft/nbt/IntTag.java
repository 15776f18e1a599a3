// Stand-in for Minecraft's IntTag: an NBT int value.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    @Override public byte getId() { return 3; }
    @Override public Tag copy() { return this; }
    @Override public String toString() { return String.valueOf(value); }
}
