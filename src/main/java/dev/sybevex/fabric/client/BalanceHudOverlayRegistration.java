/*
 * Draws the player's balance as a centred label near the bottom of the HUD, attached after the
 * vanilla boss bar element. It also clears the cached balance on disconnect. The render callback
 * reads BalanceHud on every frame and draws nothing unless a balance is available and a player
 * exists.
 */
package dev.sybevex.fabric.client;

import dev.sybevex.core.Money;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class BalanceHudOverlayRegistration {
    private BalanceHudOverlayRegistration() {
    }

    public static void register() {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> BalanceHud.clear());
        HudElementRegistry.attachElementAfter(
            VanillaHudElements.BOSS_BAR,
            Identifier.fromNamespaceAndPath("sybevex", "balance_hud"),
            (graphics, delta) -> {
                Minecraft minecraft = Minecraft.getInstance();
                if (!BalanceHud.isAvailable() || minecraft.player == null) {
                    // With no player present, the cached balance is also dropped, so a value from
                    // the last session is not shown once a new one starts.
                    if (minecraft.player == null) {
                        BalanceHud.clear();
                    }
                    return;
                }

                Component label = Component.translatable("sybevex.hud.balance", Money.format(BalanceHud.balance()));
                int width = minecraft.font.width(label);
                // Centres the label horizontally, for example a 60 px label on a 320 px wide GUI
                // gives x = 130.
                int x = (graphics.guiWidth() - width) / 2;
                int y = graphics.guiHeight() - 48;
                // The backdrop pads the text by 4 px on each side and 2 px above and below, in
                // translucent black.
                graphics.fill(x - 4, y - 2, x + width + 4, y + minecraft.font.lineHeight + 2, 0x90000000);
                graphics.text(minecraft.font, label, x, y, 0xFFFFD45C, true);
            });
    }
}
