// Stand-in for Fabric API's ServerPlayNetworking: payloads to a player go straight to the in-process client when it plays as that player.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (!PayloadTypeRegistry.clientboundPlay().isRegistered(payload.type())) {
            throw new IllegalArgumentException("Payload type not registered: " + payload.type().id());
        }
        ClientPacketListener client = Minecraft.getInstance() == null ? null : Minecraft.getInstance().getConnection();
        if (client != null && client.serverPlayer() == player) {
            ClientPlayNetworking.receive(payload);
        }
    }
}
