// Stand-in for NeoForge's PacketDistributor: hands payloads straight to the client side's handler.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PayloadRegistrar.handleOnClient(payload, () -> player);
        for (CustomPacketPayload more : payloads) {
            PayloadRegistrar.handleOnClient(more, () -> player);
        }
    }
}
