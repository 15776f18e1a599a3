// Stand-in for Minecraft's MinecraftServer: world folder, data, levels, players, ticks.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final Path worldDirectory;
    private final RegistryAccess registries;
    private final WorldData worldData;
    private final RecipeManager recipes;
    private final ReloadableServerRegistries.Holder reloadable;
    private final ServerAdvancementManager advancements;
    private final Thread thread = Thread.currentThread();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerLevel overworld;
    private GameProfile singleplayerProfile;
    private int tickCount;

    /** Builds the server on the calling thread, which becomes its game thread, with an overworld. */
    public MinecraftServer(Path worldDirectory, RegistryAccess registries, WorldData worldData, RecipeManager recipes,
                           ReloadableServerRegistries.Holder reloadable, ServerAdvancementManager advancements) {
        this.worldDirectory = worldDirectory;
        this.registries = registries;
        this.worldData = worldData;
        this.recipes = recipes;
        this.reloadable = reloadable;
        this.advancements = advancements;
        this.overworld = new ServerLevel(this, Level.OVERWORLD);
    }

    public Path getWorldPath(LevelResource resource) { return worldDirectory.resolve(resource.getId()).normalize(); }
    public RegistryAccess registryAccess() { return registries; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadable; }
    public RecipeManager getRecipeManager() { return recipes; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public WorldData getWorldData() { return worldData; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public ServerLevel overworld() { return overworld; }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        // Only the overworld exists here, so every other dimension gives null; Minecraft's server
        // also holds the nether and the end.
        return dimension.identifier().equals(Level.OVERWORLD.identifier()) ? overworld : null;
    }
    public int getTickCount() { return tickCount; }
    public boolean isSameThread() { return Thread.currentThread() == thread; }
    /**
     * Fixed to false, so this server always acts as an integrated one; Minecraft's dedicated
     * server returns true.
     */
    public boolean isDedicatedServer() { return false; }
    public GameProfile getSingleplayerProfile() { return singleplayerProfile; }
    public void setSingleplayerProfile(GameProfile profile) { singleplayerProfile = profile; }

    public boolean isSingleplayerOwner(NameAndId profile) {
        return singleplayerProfile != null && singleplayerProfile.id().equals(profile.id());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, "Server", PermissionSet.forLevel(4));
    }

    /** One tick: the clock, block-entity tickers, then each player's open menu. */
    public void tickServer() {
        // Runs only the clock, the overworld and open menus; Minecraft's tick also runs entities,
        // chunks, autosaves and more.
        tickCount++;
        overworld.tick();
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) player.tick();
    }
}
