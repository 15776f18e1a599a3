/*
 * Sends a player's economy balance to their client only when it differs from the last value sent.
 * The last value is kept per player UUID in a static map, which a logout clears.
 */
package dev.sybevex.neoforge;

import dev.sybevex.minecraft.ShopRuntime;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class BalanceSync {
    private static final Map<UUID, Long> LAST_SENT = new HashMap<>();

    private BalanceSync() {
    }

    public static void sync(ServerPlayer player) {
        var runtime = ShopRuntime.get(player.level().getServer());
        long balance = runtime.economy().balance(player.getUUID());
        // put returns the value it replaces, so this one call both records the new balance and
        // fetches the old one; the first sync for a player always sends.
        Long previous = LAST_SENT.put(player.getUUID(), balance);
        if (previous == null || previous != balance) {
            PacketDistributor.sendToPlayer(player, new BalancePayload(balance));
        }
    }

    public static void forget(UUID player) {
        LAST_SENT.remove(player);
    }
}
