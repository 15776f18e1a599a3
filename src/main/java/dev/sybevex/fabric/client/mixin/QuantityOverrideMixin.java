package dev.sybevex.fabric.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.sybevex.minecraft.LoaderAccess;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * When Stackable is loaded, stacks drawn with an empty label are decorated as a single item,
 * so the count decoration is suppressed while the real stack is kept.
 */
@Pseudo
@Mixin(targets = "net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase", remap = false)
public abstract class QuantityOverrideMixin {
	@WrapOperation(
		method = "renderStack(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IILnet/minecraft/world/item/ItemStack;ZLjava/lang/String;)V",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;"
			+ "itemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V"),
		require = 0
	)
	private void sybevex$singleQuantity(GuiGraphicsExtractor graphics, Font font, ItemStack stack, int x, int y,
		String label, Operation<Void> original) {
		ItemStack rendered = "".equals(label) && stack.getCount() > 1 && LoaderAccess.modLoaded("stackable")
			? stack.copyWithCount(1)
			: stack;
		original.call(graphics, font, rendered, x, y, label);
	}
}
