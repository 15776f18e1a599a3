// Stand-in for Minecraft's CommandBuildContext: registries for commands.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public final class CommandBuildContext {
    private final HolderLookup.Provider registries;

    public CommandBuildContext(HolderLookup.Provider registries) { this.registries = registries; }

    public HolderLookup.Provider registries() { return registries; }
}
