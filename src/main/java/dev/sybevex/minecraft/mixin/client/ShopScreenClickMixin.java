package dev.sybevex.minecraft.mixin.client;

import dev.sybevex.minecraft.MenuAction;
import dev.sybevex.minecraft.client.ShopInteractionScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sends slot clicks on shop screens to the server as menu button clicks.
 *
 * <p>The vanilla click handling is cancelled for shop screens, so the client
 * never changes its local copy of the container.
 */
@Mixin(AbstractContainerScreen.class)
abstract class ShopScreenClickMixin {
    @Inject(method = "slotClicked(Lnet/minecraft/world/inventory/Slot;IILnet/minecraft/world/inventory/ContainerInput;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1)
    private void sybevex$explicitClick(Slot slot, int slotIndex, int button, ContainerInput type,
                                             CallbackInfo callback) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) (Object) this;
        if (!ShopInteractionScreen.owns(screen.getMenu()))
            return;
        // Shop screens never run the vanilla click logic on the client.
        callback.cancel();
        // Only plain pickup clicks are forwarded.
        if (type != ContainerInput.PICKUP)
            return;

        int action = MenuAction.encode(slot == null ? slotIndex : slot.index, button);
        Minecraft minecraft = Minecraft.getInstance();
        if (action >= 0 && minecraft.player != null && minecraft.player.containerMenu == screen.getMenu()
                && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(screen.getMenu().containerId, action);
    }
}
