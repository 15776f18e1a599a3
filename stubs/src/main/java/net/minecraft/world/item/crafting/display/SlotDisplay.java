// Stand-in for Minecraft's SlotDisplay: the stacks shown in one recipe slot.
package net.minecraft.world.item.crafting.display;

import java.util.List;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;

public interface SlotDisplay {
    List<ItemStack> resolveForStacks(ContextMap context);

    record ItemStackSlotDisplay(ItemStack stack) implements SlotDisplay {
        @Override public List<ItemStack> resolveForStacks(ContextMap context) { return List.of(stack.copy()); }
    }

    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
        @Override public List<ItemStack> resolveForStacks(ContextMap context) {
            return contents.stream().flatMap(d -> d.resolveForStacks(context).stream()).toList();
        }
    }
}
