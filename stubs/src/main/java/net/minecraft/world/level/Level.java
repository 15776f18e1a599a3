// Stand-in for Minecraft's Level: blocks, block entities, players, clock, drops.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "dimension")),
            Identifier.fromNamespaceAndPath("minecraft", "overworld"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final RegistryAccess registries;
    private final Map<Long, BlockState> states = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final List<ItemStack> drops = new ArrayList<>();
    private final Random random = new Random();
    private long gameTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide, RegistryAccess registries) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.registries = registries;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    /**
     * Always null in this stub, unlike Minecraft, where a server level returns its server.
     */
    public MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return registries; }
    public FeatureFlagSet enabledFeatures() { return FeatureFlags.DEFAULT_FLAGS; }
    public long getGameTime() { return gameTime; }
    public Random getRandom() { return random; }
    public List<Player> players() { return players; }
    public List<ItemStack> drops() { return drops; }

    public Player getPlayerByUUID(UUID id) {
        for (Player player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos.asLong());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public List<BlockPos> positions() { return states.keySet().stream().map(BlockPos::of).toList(); }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    /** Sets a state; a changed block removes the old block entity (after its side effects) and creates the new one. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        long key = pos.asLong();
        BlockState old = getBlockState(pos);
        BlockEntity entity = blockEntities.get(key);
        if (entity != null && old.getBlock() != state.getBlock()) {
            entity.preRemoveSideEffects(pos, old);
            entity.setRemoved();
            blockEntities.remove(key);
            entity = null;
        }
        if (state.is(Blocks.AIR)) states.remove(key);
        else states.put(key, state);
        if (entity != null) {
            entity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock block) {
            BlockEntity created = block.newBlockEntity(pos, state);
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(key, created);
            }
        }
        return true;
    }

    /**
     * Always sets air and ignores moved, whereas Minecraft puts the block's fluid in its place, so
     * a waterlogged block leaves water.
     */
    public boolean removeBlock(BlockPos pos, boolean moved) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    /**
     * The block entity is called at once and the block's own triggerEvent is skipped, whereas a
     * Minecraft server level queues the event and passes it to the block state.
     */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockEntity entity = getBlockEntity(pos);
        if (entity != null && getBlockState(pos).is(block)) entity.triggerEvent(id, param);
    }

    /**
     * No item entity is spawned, and the stack is only added to drops().
     */
    public void dropItem(BlockPos pos, ItemStack stack) { drops.add(stack); }
    /**
     * Sounds, game events and comparator updates do nothing in this stub.
     */
    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void gameEvent(GameEvent event, BlockPos pos, GameEvent.Context context) {}
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {}

    public void tick() {
        gameTime++;
        for (BlockEntity entity : List.copyOf(blockEntities.values())) if (!entity.isRemoved()) tickBlockEntity(entity);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T entity) {
        BlockState state = entity.getBlockState();
        if (!(state.getBlock() instanceof EntityBlock block)) return;
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) entity.getType());
        if (ticker != null) ticker.tick(this, entity.getBlockPos(), state, entity);
    }
}
