// Stand-in for Forge's ForgeHooks: writes Forge's own data (the loaded mods) into the level save tag.
package net.minecraftforge.common;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

public final class ForgeHooks {
    private ForgeHooks() {}

    public static void writeAdditionalLevelSaveData(WorldData worldData, CompoundTag levelTag) {
        CompoundTag mods = new CompoundTag();
        for (IModInfo mod : ModList.get().getMods()) mods.putString(mod.getModId(), mod.getVersion());
        CompoundTag fml = new CompoundTag();
        fml.put("LoadingModList", mods);
        levelTag.put("fml", fml);
    }
}
