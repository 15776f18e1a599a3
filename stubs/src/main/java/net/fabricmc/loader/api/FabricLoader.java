// Stand-in for Fabric Loader's FabricLoader: the list of loaded mods, which the host fills.
package net.fabricmc.loader.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final List<ModContainer> mods = new ArrayList<>();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public void addMod(String id, String version) {
        mods.removeIf(mod -> mod.getMetadata().getId().equals(id));
        mods.add(new Mod(id, version));
    }

    public boolean isModLoaded(String id) {
        return getModContainer(id) != null;
    }

    /**
     * Returns null when no mod has the id, whereas Fabric Loader returns an Optional.
     */
    public ModContainer getModContainer(String id) {
        return mods.stream().filter(mod -> mod.getMetadata().getId().equals(id)).findFirst().orElse(null);
    }

    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableList(mods);
    }

    private record Mod(String id, String version) implements ModContainer, ModMetadata, Version {
        public ModMetadata getMetadata() {
            return this;
        }

        public String getId() {
            return id;
        }

        public Version getVersion() {
            return this;
        }

        public String getFriendlyString() {
            return version;
        }
    }
}
