/*
 * Checks that LoaderAccess.modLoaded answers from the mod list of the loader the host was started
 * as, even when other loaders' classes are present.
 */
package dev.sybevex.minecraft;

import static org.junit.jupiter.api.Assertions.*;

import example.ExampleHost;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoaderAccessTest {
    /** Fabric's classes sit on this class path, but only the loader that loaded SybeVex answers. */
    @Test
    void modLoadedAsksTheLoaderThatLoadedSybeVexOnly(@TempDir Path world) throws IOException {
        // Starting the host as neoforge decides which loader's mod list counts; its output goes to
        // a list nobody reads.
        new ExampleHost("neoforge", world, null, new ArrayList<String>()::add);
        FabricLoader.getInstance().addMod("stackable", "1.0.0");
        net.minecraftforge.fml.ModList.get().add("stackable", "1.0.0");
        // Registering the mod with Fabric and Forge only still leaves it absent.
        assertFalse(LoaderAccess.modLoaded("stackable"));
        net.neoforged.fml.ModList.get().addMod("stackable", "1.0.0");
        assertTrue(LoaderAccess.modLoaded("stackable"));
    }
}
