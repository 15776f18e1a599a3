// Stand-in for NeoForge's PayloadRegistrar: keeps the client handler of each payload type (one process, no network).
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> CLIENT_HANDLERS = new HashMap<>();
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // The version and codec are ignored because payloads are never encoded here, whereas
        // NeoForge encodes them with the codec.
        if (CLIENT_HANDLERS.putIfAbsent(type, handler) != null) {
            throw new IllegalStateException("Payload already registered: " + type);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public static void handleOnClient(CustomPacketPayload payload, IPayloadContext context) {
        var handler = (IPayloadHandler<CustomPacketPayload>) CLIENT_HANDLERS.get(payload.type());
        if (handler == null) {
            throw new IllegalStateException("No client handler for payload " + payload.type());
        }
        handler.handle(payload, context);
    }
}
