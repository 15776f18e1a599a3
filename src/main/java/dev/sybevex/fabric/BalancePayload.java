/*
 * Sends a player's balance from server to client as a custom play payload on the sybevex:balance
 * channel, carrying nothing but one long.
 */
package dev.sybevex.fabric;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record BalancePayload(long balance) implements CustomPacketPayload {
    public static final Type<BalancePayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("sybevex", "balance"));
    /**
     * VAR_LONG writes small balances in few bytes, and the same codec both writes and reads the
     * single field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BalancePayload> CODEC =
        StreamCodec.composite(ByteBufCodecs.VAR_LONG, BalancePayload::balance, BalancePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
