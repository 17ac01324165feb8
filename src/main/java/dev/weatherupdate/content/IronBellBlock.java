package dev.weatherupdate.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The iron siren bell. It takes {@link #POWERED} from redstone, rings while powered (see
 * {@link IronBellBlockEntity#clientTick}) and swings when a player strikes it.
 */
public class IronBellBlock extends Block implements EntityBlock {
    /** The way the bell faces; its clapper swings along it. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public IronBellBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new IronBellBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ringing and the swing are client-side only: local sounds and render state.
        if (!level.isClientSide || type != IronBellRegistry.BLOCK_ENTITY_TYPE) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<IronBellBlockEntity>) IronBellBlockEntity::clientTick;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
            boolean movedByPiston) {
        boolean powered = level.hasNeighborSignal(pos);
        if (powered == state.getValue(POWERED)) return;
        // On a rising edge the ring cadence restarts, so the first note sounds promptly.
        if (powered && level.getBlockEntity(pos) instanceof IronBellBlockEntity bell) bell.onPowered();
        level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_ALL);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof IronBellBlockEntity bell)) return InteractionResult.PASS;
        // strike() only starts the swing, so the hit sound is played here. With the player as the
        // source, each side plays it once for them.
        bell.strike();
        level.playSound(player, pos, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 2.0F, IronBellBlockEntity.IRON_PITCH);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
