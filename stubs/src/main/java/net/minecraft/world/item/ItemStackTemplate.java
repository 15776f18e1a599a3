// Stand-in for Minecraft's ItemStackTemplate: an item and a count from which stacks are made.
package net.minecraft.world.item;

public record ItemStackTemplate(Item item, int count) {
    public static final ItemStackTemplate EMPTY = new ItemStackTemplate(null, 0);

    public ItemStack create() {
        return item == null || count <= 0 ? ItemStack.EMPTY : new ItemStack(item, count);
    }
}
