/*
 * Gives the auto-sell chest its block. The state holds an automatic flag that starts false, and
 * each placed block gets an AutoSellBlockEntity that ticks through the shared chest entity type.
 * On the server, placing the block hands the placing player to the entity as owner. A use without
 * an item first runs the entity's owner check and only then opens the entity as a menu.
 */
package dev.sybevex.minecraft.chest;

import com.mojang.serialization.MapCodec;

import dev.sybevex.minecraft.I18n;
import dev.sybevex.minecraft.SharedContent;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Cofre de autoventa: lo posee quien lo coloca y solo su dueño lo abre. */
public final class AutoSellBlock extends BaseEntityBlock {
    public static final BooleanProperty AUTOMATIC = BooleanProperty.create("automatic");
    public static final MapCodec<AutoSellBlock> CODEC = simpleCodec(AutoSellBlock::new);

    public AutoSellBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AUTOMATIC, false));
    }

    @Override protected MapCodec<AutoSellBlock> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AUTOMATIC); }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new AutoSellBlockEntity(pos, state); }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper yields the tick method only when the requested type is the shared
        // chest entity type, and null otherwise, so no other entity type ticks here.
        return createTickerHelper(type, SharedContent.CHEST_ENTITY.get(), AutoSellBlockEntity::tick);
    }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // A placer that is not a server player, including null or any other living entity, sets no
        // owner.
        if (!level.isClientSide() && placer instanceof ServerPlayer player
                && level.getBlockEntity(pos) instanceof AutoSellBlockEntity chest) {
            chest.assignOwner(player);
        }
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer server && level.getBlockEntity(pos) instanceof AutoSellBlockEntity chest) {
            try {
                // Any exception from the owner check or from openMenu ends here as a localized
                // chat message to that player, so a failed check never opens the menu.
                chest.requireOwner(server);
                server.openMenu(chest);
            } catch (Exception e) {
                server.sendSystemMessage(I18n.error(server, e));
            }
        }
        // The server consumes the click even when no chest entity is found or the player is not a
        // server player.
        return InteractionResult.CONSUME;
    }
}
