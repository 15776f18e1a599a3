// Stand-in for FML's ModList: the mods the host has loaded, in load order.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforgespi.language.IModInfo;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<IModInfo> mods = new ArrayList<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public List<IModInfo> getMods() {
        return List.copyOf(mods);
    }

    public boolean isLoaded(String modId) {
        return mods.stream().anyMatch(mod -> mod.getModId().equals(modId));
    }

    /**
     * A repeated id keeps its first version; the real list comes from loading.
     */
    public void addMod(String modId, String version) {
        if (!isLoaded(modId)) {
            mods.add(new Info(modId, version));
        }
    }

    private record Info(String getModId, String getVersion) implements IModInfo {
    }
}
