// Stand-in for Fabric API's BlockEntityRendererRegistry: the renderer provider of each block-entity type.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRendererRegistry {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private BlockEntityRendererRegistry() {
    }

    public static <E extends BlockEntity> void register(BlockEntityType<E> type, BlockEntityRendererProvider<? super E> provider) {
        PROVIDERS.put(type, provider);
    }

    /**
     * Fabric API's registry has no such lookup.
     */
    @SuppressWarnings("unchecked")
    public static <E extends BlockEntity> BlockEntityRendererProvider<? super E> get(BlockEntityType<E> type) {
        return (BlockEntityRendererProvider<? super E>) PROVIDERS.get(type);
    }
}
