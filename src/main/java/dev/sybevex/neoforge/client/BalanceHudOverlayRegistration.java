/*
 * Registers a GUI layer, drawn above all others, that shows the stored balance centered near the
 * bottom of the screen, and empties that store on logout. The layer reads BalanceHud on every
 * draw, so it always shows the last value set. Nothing is drawn until a balance is available.
 */
package dev.sybevex.neoforge.client;

import dev.sybevex.core.Money;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

@EventBusSubscriber(modid = "sybevex", value = Dist.CLIENT)
public final class BalanceHudOverlayRegistration {
    private BalanceHudOverlayRegistration() {
    }

    @SubscribeEvent
    public static void register(RegisterGuiLayersEvent event) {
        event.registerAboveAll(
                Identifier.fromNamespaceAndPath("sybevex", "balance_hud"),
                (graphics, deltaTracker) -> {
                    var minecraft = Minecraft.getInstance();
                    if (!BalanceHud.isAvailable() || minecraft.player == null
                            || minecraft.gui.hud.isHidden()) {
                        // With no player present the old balance is dropped, so a later session
                        // stays hidden until a new value arrives.
                        if (minecraft.player == null) {
                            BalanceHud.clear();
                        }
                        return;
                    }
                    var label = Component.translatable(
                            "sybevex.hud.balance",
                            Money.format(BalanceHud.balance()));
                    int width = minecraft.font.width(label);
                    int x = (graphics.guiWidth() - width) / 2;
                    // The label is centered horizontally and sits 50 pixels above the bottom edge.
                    int y = graphics.guiHeight() - 50;
                    // The background box pads the text by 4 pixels on each side and 2 above and
                    // below, in translucent black (alpha 0x90).
                    graphics.fill(x - 4, y - 2, x + width + 4, y + minecraft.font.lineHeight + 2,
                            0x90000000);
                    graphics.text(minecraft.font, label, x, y, 0xFFFFD45C, true);
                });
    }

    @SubscribeEvent
    public static void clear(ClientPlayerNetworkEvent.LoggingOut event) {
        BalanceHud.clear();
    }
}
