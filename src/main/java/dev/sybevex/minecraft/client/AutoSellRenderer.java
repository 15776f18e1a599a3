package dev.sybevex.minecraft.client;

import dev.sybevex.minecraft.chest.AutoSellBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/** Draws the auto-sell chest with its lid raised by the entity's openness. */
public final class AutoSellRenderer implements BlockEntityRenderer<AutoSellBlockEntity> {
    public AutoSellRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(AutoSellBlockEntity chest, float partialTick, SubmitNodeCollector collector) {
        // Eased like a vanilla chest: the lid moves fast at first and slows as it opens.
        float closed = 1.0F - chest.getOpenNess(partialTick);
        float open = 1.0F - closed * closed * closed;
        collector.submitModelPart("chest_bottom", chest.getBlockPos(), 0.0F);
        collector.submitModelPart("chest_lid", chest.getBlockPos(), -open * 90.0F);
    }
}
