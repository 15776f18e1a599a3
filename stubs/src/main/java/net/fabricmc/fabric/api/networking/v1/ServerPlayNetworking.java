// Stand-in for Fabric API's ServerPlayNetworking: payloads to a player go straight to the in-process client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Objects;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static Predicate<ServerPlayer> clientPlayer = player -> true;

    private ServerPlayNetworking() {
    }

    public static void setClientPlayer(Predicate<ServerPlayer> isClientPlayer) {
        clientPlayer = Objects.requireNonNull(isClientPlayer);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (!PayloadTypeRegistry.clientboundPlay().isRegistered(payload.type())) {
            throw new IllegalArgumentException("Payload type not registered: " + payload.type().id());
        }
        if (clientPlayer.test(player)) {
            ClientPlayNetworking.receive(payload);
        }
    }
}
