// Stand-in for Minecraft's Inventory: 36 slots (0-8 the hotbar), one selected.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) { this.player = player; }

    public NonNullList<ItemStack> getNonEquipmentItems() { return items; }
    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { if (slot >= 0 && slot < 9) selected = slot; }
    public ItemStack getSelectedItem() { return items.get(selected); }

    /**
     * Only the 36 main slots count here; Minecraft's inventory also counts armor and offhand, for
     * 41.
     */
    @Override public int getContainerSize() { return 36; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }
    @Override public ItemStack removeItem(int slot, int amount) { return ContainerHelper.removeItem(items, slot, amount); }
    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
    /**
     * Does nothing here; Minecraft increases a change counter.
     */
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player user) { return player.isAlive(); }

    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < 36 && !stack.isEmpty(); slot++) {
                ItemStack current = items.get(slot);
                if (pass == 0 && !current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack)) {
                    int moved = Math.min(stack.getCount(), getMaxStackSize(current) - current.getCount());
                    if (moved > 0) { current.grow(moved); stack.shrink(moved); }
                } else if (pass == 1 && current.isEmpty()) {
                    items.set(slot, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
                }
            }
        }
        if (stack.getCount() != before) setChanged();
        return stack.getCount() != before;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        player.drop(stack);
    }
}
