// Stand-in for NeoForge's IItemHandler: slot-based item access that other blocks (hoppers) insert through.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/**
 * NeoForge's IItemHandler also has extractItem, getSlotLimit and isItemValid; this one has none.
 */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);
}
