// Stand-in for FML's ModList: the mods the host has loaded, in load order.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraftforge.forgespi.language.IModInfo;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<IModInfo> mods = new ArrayList<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public List<IModInfo> getMods() { return Collections.unmodifiableList(mods); }

    public boolean isLoaded(String modId) { return mods.stream().anyMatch(m -> m.getModId().equals(modId)); }

    /**
     * A repeated id keeps its first version; FML fills the real list during loading.
     */
    public void add(String modId, String version) {
        if (!isLoaded(modId)) mods.add(new Info(modId, version));
    }

    private record Info(String modId, String version) implements IModInfo {
        public String getModId() { return modId; }
        public String getVersion() { return version; }
    }
}
