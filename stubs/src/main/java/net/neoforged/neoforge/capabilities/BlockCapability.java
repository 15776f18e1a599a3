// Stand-in for NeoForge's BlockCapability: a named capability with the providers registered per block-entity type.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockCapability<T, C> {
    private final Identifier name;
    private final Map<BlockEntityType<?>, ICapabilityProvider<?, C, T>> providers = new HashMap<>();

    private BlockCapability(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
    }

    /**
     * Each call makes a new instance and ignores both classes, while NeoForge returns the existing
     * capability for a name already created.
     */
    public static <T, C> BlockCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        return new BlockCapability<>(name, typeClass, contextClass);
    }

    public Identifier name() {
        return name;
    }

    void register(BlockEntityType<?> type, ICapabilityProvider<?, C, T> provider) {
        if (providers.putIfAbsent(type, provider) != null) {
            throw new IllegalStateException("Capability " + name + " already provided for " + type);
        }
    }

    @SuppressWarnings("unchecked")
    public T getCapability(BlockEntityType<?> type, BlockEntity blockEntity, C context) {
        var provider = (ICapabilityProvider<BlockEntity, C, T>) providers.get(type);
        return provider == null ? null : provider.getCapability(blockEntity, context);
    }
}
