// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private Component disconnectReason;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.player = player;
    }

    public boolean isDisconnected() { return disconnectReason != null; }

    public void disconnect(Component reason) {
        // Only records the reason and reports it; Minecraft also closes the connection and removes
        // the player.
        if (disconnectReason != null) return;
        disconnectReason = reason;
        player.deliver("disconnected: " + reason.getString());
    }
}
