// Stand-in for Minecraft's ServerLevel: a level run by the server.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    /** The levels of the clients that see this one: block events reach them too. */
    public final List<Level> clientLevels = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.registryAccess());
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }

    @Override
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        super.blockEvent(pos, block, id, param);
        for (Level client : clientLevels) client.blockEvent(pos, block, id, param);
    }
}
