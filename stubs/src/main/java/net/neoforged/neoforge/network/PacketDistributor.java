// Stand-in for NeoForge's PacketDistributor: hands payloads straight to the client side's handler when the client plays as that player.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientPacketListener client = Minecraft.getInstance() == null ? null : Minecraft.getInstance().getConnection();
        // The payload is handled in-process at once and dropped unless this client is that player,
        // whereas NeoForge sends it over the connection.
        if (client == null || client.serverPlayer() != player) return;
        PayloadRegistrar.handleOnClient(payload, () -> Minecraft.getInstance().player);
        for (CustomPacketPayload more : payloads) {
            PayloadRegistrar.handleOnClient(more, () -> Minecraft.getInstance().player);
        }
    }
}
