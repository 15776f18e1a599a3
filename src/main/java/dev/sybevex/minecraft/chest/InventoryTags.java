/*
 * Converts an item list to and from a compound tag, resolving item data through the given
 * registries. Any problem the reporter collects during either direction becomes an
 * IllegalArgumentException that carries the report.
 */
package dev.sybevex.minecraft.chest;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public final class InventoryTags {
    private InventoryTags() {
    }

    public static CompoundTag save(HolderLookup.Provider registries, NonNullList<ItemStack> items) {
        ProblemReporter.Collector problems = new ProblemReporter.Collector();
        TagValueOutput output = TagValueOutput.createWithContext(problems, registries);
        ContainerHelper.saveAllItems(output, items);
        if (!problems.isEmpty()) {
            throw new IllegalArgumentException("Cannot serialize inventory: " + problems.getReport());
        }
        // Reached only when saving reported no problems.
        return output.buildResult();
    }

    public static void load(HolderLookup.Provider registries, CompoundTag tag, NonNullList<ItemStack> items) {
        ProblemReporter.Collector problems = new ProblemReporter.Collector();
        // Writes the loaded stacks into the caller's list, so the list is changed even when the
        // check below then throws.
        ContainerHelper.loadAllItems(TagValueInput.create(problems, registries, tag), items);
        if (!problems.isEmpty()) {
            throw new IllegalArgumentException("Cannot deserialize inventory: " + problems.getReport());
        }
    }
}
