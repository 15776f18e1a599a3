// Stand-in for Minecraft's StringTag: an NBT string value.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override public byte getId() { return 8; }
    @Override public Tag copy() { return this; }
    /**
     * Quotes without escaping here; Minecraft's StringTag escapes quotes and backslashes.
     */
    @Override public String toString() { return "\"" + value + "\""; }
}
