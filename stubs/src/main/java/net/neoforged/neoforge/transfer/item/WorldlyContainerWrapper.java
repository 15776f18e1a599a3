// Stand-in for NeoForge's WorldlyContainerWrapper: item access to the slots a container opens on one face.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class WorldlyContainerWrapper implements IItemHandler {
    private final WorldlyContainer container;
    private final Direction side;

    public WorldlyContainerWrapper(WorldlyContainer container, Direction side) {
        this.container = container;
        this.side = side;
    }

    private int[] slots() {
        return container.getSlotsForFace(side);
    }

    @Override
    public int getSlots() {
        return slots().length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int[] slots = slots();
        return slot < 0 || slot >= slots.length ? ItemStack.EMPTY : container.getItem(slots[slot]);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int[] slots = slots();
        if (stack.isEmpty() || slot < 0 || slot >= slots.length) {
            return stack;
        }
        int index = slots[slot];
        if (!container.canPlaceItemThroughFace(index, stack, side) || !container.canPlaceItem(index, stack)) {
            return stack;
        }
        ItemStack existing = container.getItem(index);
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) {
            return stack;
        }
        // Only the item's own stack limit caps the insert; the container's getMaxStackSize is not
        // consulted, unlike NeoForge's wrappers.
        int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - existing.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            container.setItem(index, stack.copyWithCount(existing.getCount() + moved));
            container.setChanged();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }
}
