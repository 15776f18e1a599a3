// Stand-in for Minecraft's ContainerHelper: slot-list moves, save and load.
package net.minecraft.world;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private ContainerHelper() {}

    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0
                ? items.get(slot).split(amount) : ItemStack.EMPTY;
    }

    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) return ItemStack.EMPTY;
        ItemStack taken = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return taken;
    }

    /** Writes the non-empty stacks as "Items" with their slot numbers in "Slots". */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        // Slot numbers and stacks go into two parallel lists here; Minecraft writes one "Items"
        // list in which each stack carries its own "Slot" byte.
        List<Integer> slots = new ArrayList<>();
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).isEmpty()) continue;
            slots.add(slot);
            stacks.add(items.get(slot));
        }
        output.store("Slots", Codec.INT.listOf(), slots);
        output.store("Items", ItemStack.CODEC.listOf(), stacks);
    }

    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        List<Integer> slots = input.read("Slots", Codec.INT.listOf()).orElse(List.of());
        List<ItemStack> stacks = input.read("Items", ItemStack.CODEC.listOf()).orElse(List.of());
        for (int i = 0; i < Math.min(slots.size(), stacks.size()); i++) {
            int slot = slots.get(i);
            if (slot >= 0 && slot < items.size()) items.set(slot, stacks.get(i));
        }
    }
}
