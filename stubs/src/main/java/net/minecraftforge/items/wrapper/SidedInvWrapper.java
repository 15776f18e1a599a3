// Stand-in for Forge's SidedInvWrapper: an IItemHandler over the slots a WorldlyContainer opens to one face.
package net.minecraftforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public class SidedInvWrapper implements IItemHandler {
    private final WorldlyContainer inv;
    private final Direction side;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        this.inv = inv;
        this.side = side;
    }

    private int slot(int index) {
        int[] slots = inv.getSlotsForFace(side);
        return index >= 0 && index < slots.length ? slots[index] : -1;
    }

    @Override
    public int getSlots() { return inv.getSlotsForFace(side).length; }

    @Override
    public ItemStack getStackInSlot(int index) {
        int slot = slot(index);
        return slot < 0 ? ItemStack.EMPTY : inv.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int index, ItemStack stack, boolean simulate) {
        int slot = slot(index);
        // Unlike Forge's SidedInvWrapper, this stub skips the canPlaceItem check, so only the face
        // test decides what a slot accepts.
        if (stack.isEmpty() || slot < 0 || !inv.canPlaceItemThroughFace(slot, stack, side)) return stack;
        ItemStack present = inv.getItem(slot);
        if (!present.isEmpty() && !ItemStack.isSameItemSameComponents(present, stack)) return stack;
        int moved = Math.min(stack.getCount(), Math.min(inv.getMaxStackSize(), stack.getMaxStackSize()) - present.getCount());
        if (moved <= 0) return stack;
        if (!simulate) {
            inv.setItem(slot, stack.copyWithCount(present.getCount() + moved));
            inv.setChanged();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int index, int amount, boolean simulate) {
        int slot = slot(index);
        if (amount <= 0 || slot < 0) return ItemStack.EMPTY;
        ItemStack present = inv.getItem(slot);
        if (present.isEmpty() || !inv.canTakeItemThroughFace(slot, present, side)) return ItemStack.EMPTY;
        int taken = Math.min(amount, present.getCount());
        if (!simulate) {
            inv.setItem(slot, taken == present.getCount() ? ItemStack.EMPTY : present.copyWithCount(present.getCount() - taken));
            inv.setChanged();
        }
        return present.copyWithCount(taken);
    }
}
