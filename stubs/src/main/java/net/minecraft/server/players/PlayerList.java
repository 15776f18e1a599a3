// Stand-in for Minecraft's PlayerList: the online players and the operators.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getScoreboardName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /** A player joins; the first one ever to join becomes the owner of the world. */
    public void placeNewPlayer(ServerPlayer player) {
        if (server.getSingleplayerProfile() == null) server.setSingleplayerProfile(player.getGameProfile());
        players.add(player);
        player.level().players().add(player);
    }

    public void remove(ServerPlayer player) {
        player.closeContainer();
        players.remove(player);
        player.level().players().remove(player);
    }

    /**
     * Keeps only the id; Minecraft also stores a permission level and resends the player's command
     * permissions.
     */
    public void op(NameAndId profile) { ops.add(profile.id()); }
    public boolean isOp(NameAndId profile) { return ops.contains(profile.id()); }
}
