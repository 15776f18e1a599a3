// Stand-in for NeoForge's CommonHooks: writes the loader's part of level.dat (the loaded mods).
package net.neoforged.neoforge.common;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.WorldData;
import net.neoforged.fml.ModList;

public final class CommonHooks {
    private CommonHooks() {
    }

    public static void writeAdditionalLevelSaveData(WorldData worldData, CompoundTag levelTag) {
        CompoundTag mods = new CompoundTag();
        ModList.get().getMods().forEach(mod -> mods.putString(mod.getModId(), mod.getVersion()));
        CompoundTag fml = new CompoundTag();
        fml.put("LoadingModList", mods);
        levelTag.put("fml", fml);
    }
}
