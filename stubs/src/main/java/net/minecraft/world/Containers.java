// Stand-in for Minecraft's Containers: drops a container's contents into the level.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    /** Each stack leaves its slot (it becomes empty) and lands in the level's dropped items. */
    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.isEmpty()) continue;
            // Drops the whole stack as one item; Minecraft splits it into random-size pieces.
            level.dropItem(pos, stack.copy());
            stack.setCount(0);
        }
    }
}
