// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: update tag.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public record ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
    public static ClientboundBlockEntityDataPacket create(BlockEntity entity) {
        // With no level, null reaches getUpdateTag; Minecraft requires a level.
        return new ClientboundBlockEntityDataPacket(entity.getBlockPos(), entity.getType(),
                entity.getUpdateTag(entity.getLevel() == null ? null : entity.getLevel().registryAccess()));
    }
}
