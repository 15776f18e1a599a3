// Stand-in for Minecraft's BlockEntityRenderer: draws a block entity into a recording collector.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T blockEntity, float partialTick, SubmitNodeCollector collector);
}
