package dev.weatherupdate.almanac;

import dev.weatherupdate.mixin.ChartScales;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Almanac Table. A map used on it is laid on the table as a Storm Chart, an empty hand takes
 * the chart back, and a writable book used on it becomes an almanac bound to this table. The block
 * entity keeps the chart painted and gives the comparator signal.
 */
public class AlmanacTableBlock extends Block implements EntityBlock {

    /** The way the table faces; the chart on top is turned with it. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public AlmanacTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces back toward the player who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AlmanacTableBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Charts are painted on the server only. Clients get the colours through map updates.
        if (level.isClientSide || type != AlmanacTableBlockEntity.TYPE) return null;
        return (tickLevel, pos, tickState, table) -> ((AlmanacTableBlockEntity) table).serverTick();
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof AlmanacTableBlockEntity table ? table.comparatorSignal() : 0;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof AlmanacTableBlockEntity table)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (stack.is(Items.WRITABLE_BOOK)) {
            // The book in hand becomes an unread almanac bound to this table.
            if (!level.isClientSide) player.setItemInHand(hand, AlmanacBook.bind(pos));
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // A table holds one map. With one already there, the use falls through to useWithoutItem.
        if (!(stack.is(Items.MAP) || stack.is(Items.FILLED_MAP)) || !table.getMap().isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // An empty map is drawn fresh around the table, at the scale charts begin at. A filled
            // map keeps its own area.
            ItemStack chart = stack.is(Items.MAP)
                    ? MapItem.create(level, pos.getX(), pos.getZ(), (byte) ChartScales.START_SCALE, false, false)
                    : stack.copyWithCount(1);
            AlmanacCharts.mark(chart);
            // setMap keeps the stack it is given, so the table gets a single map of its own.
            table.setMap(chart);
            stack.consume(1, player);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Only an empty hand takes the chart back, still marked as one.
        if (!player.getMainHandItem().isEmpty()
                || !(level.getBlockEntity(pos) instanceof AlmanacTableBlockEntity table)
                || table.getMap().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) player.setItemInHand(InteractionHand.MAIN_HAND, table.removeMap());
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The held map drops when the table goes, but not when only its state changes.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof AlmanacTableBlockEntity table) {
            popResource(level, pos, table.getMap());
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
