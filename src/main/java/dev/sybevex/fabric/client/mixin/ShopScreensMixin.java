/*
 * Replaces the argument of setScreen at its start. A chest screen titled with the "SybeVex" prefix
 * becomes a StyledShopScreen built on the same menu and title, and any other screen passes through
 * unchanged.
 */
package dev.sybevex.fabric.client.mixin;

import dev.sybevex.minecraft.client.StyledShopScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Gui.class)
abstract class ShopScreensMixin {
    @ModifyVariable(method = "setScreen", at = @At("HEAD"), argsOnly = true)
    private Screen sybevex$style(Screen screen) {
        Minecraft mc = Minecraft.getInstance();
        // Chest screens titled as shop menus are swapped for the styled shop screen.
        if (screen instanceof ContainerScreen container
            && !(screen instanceof StyledShopScreen)
            && screen.getTitle().getString().startsWith("SybeVex")
            && mc.player != null) {
            return new StyledShopScreen(container.getMenu(), mc.player.getInventory(), screen.getTitle());
        }
        return screen;
    }
}
