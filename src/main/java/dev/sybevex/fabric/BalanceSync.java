/*
 * Pushes a player's balance to their client only when it differs from the last value sent, using a
 * per-player cache that forget clears so the next sync sends again.
 */
package dev.sybevex.fabric;

import dev.sybevex.minecraft.ShopRuntime;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

public final class BalanceSync {
    private static final Map<UUID, Long> LAST_SENT = new HashMap<>();

    private BalanceSync() {
    }

    public static void sync(ServerPlayer player) {
        long balance = ShopRuntime.get(player.level().getServer()).economy().balance(player.getUUID());
        Long previous = LAST_SENT.put(player.getUUID(), balance);
        // A null previous means nothing has been sent yet, so the first sync always sends; the
        // Long is unboxed, so values are compared, not object identity.
        if (previous == null || previous != balance) {
            ServerPlayNetworking.send(player, new BalancePayload(balance));
        }
    }

    public static void forget(UUID player) {
        LAST_SENT.remove(player);
    }
}
