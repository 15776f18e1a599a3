package dev.sybevex.neoforge.client.mixin;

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
 * Wraps the itemDecorations() call in StorageScreenBase#renderStack.
 * When no label is given, the stack count is above 1 and the "stackable" mod is loaded,
 * a copy of the stack with count 1 is decorated instead of the original stack.
 */
@Mixin(targets = "net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase", remap = false)
@Pseudo
public abstract class QuantityOverrideMixin {

    /**
     * Replacement for the GuiGraphicsExtractor#itemDecorations call.
     *
     * @param graphics the gui graphics instance (passed automatically)
     * @param font   the font to render with (passed automatically)
     * @param stack  the item stack to render
     * @param offX   the item offset in X (passed automatically)
     * @param offY   the item offset in Y (passed automatically)
     * @param text   the label; if empty, a single-count copy of the stack may be decorated
     * @param original to call the original method
     */
    @WrapOperation(method = "renderStack(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IILnet/minecraft/world/item/ItemStack;ZLjava/lang/String;)V",
            require = 0, // injection is optional
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;itemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V"))
    private void sybevex$singleQuantity(GuiGraphicsExtractor graphics, Font font, ItemStack stack, int offX, int offY, String text, Operation<Void> original) {
        // Only an empty label qualifies: a null or non-empty label keeps the original stack. The
        // mod lookup runs last, so it is skipped when the label or count already rule the swap
        // out. For example, count 64 with label "" decorates a count-1 copy, while label "64"
        // leaves the stack as is. The rendered stack itself is never modified.
        stack = "".equals(text) && stack.getCount() > 1 && LoaderAccess.modLoaded("stackable") ? stack.copyWithCount(1) : stack;
        // The original call always runs, with the label unchanged, so the other decorations are
        // still drawn; only the stack argument may differ.
        original.call(graphics, font, stack, offX, offY, text);
    }
}
