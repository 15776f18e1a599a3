// Stand-in for Minecraft's WorldData: the world's saved settings.
package net.minecraft.world.level.storage;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

public interface WorldData {
    CompoundTag createTag(UUID player);
}
