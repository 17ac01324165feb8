// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.BlockBehaviour.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;

/** The overridable block hooks of 1.21.1 (reached through {@link BlockState}), doing nothing by default. */
public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties properties;

    public BlockBehaviour(BlockBehaviour.Properties properties) {
        this.properties = properties;
    }
    public BlockBehaviour.Properties properties() { return properties; }
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {}
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}
    /**
     * Does nothing here, while 1.21.1 removes the block entity at pos when the state has one and
     * the new state is of another block.
     */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {}
    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) { return 0; }
    protected boolean isSignalSource(BlockState state) { return false; }
    protected int getSignal(BlockState state, Level level, BlockPos pos, Direction direction) { return 0; }
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) { return null; }
    protected boolean isRandomlyTicking(BlockState state) { return properties.isRandomlyTicking; }
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    public static class Properties {
        /**
         * Stays null unless set, whereas 1.21.1 gives every state MapColor.NONE by default.
         */
        MapColor mapColor;
        NoteBlockInstrument instrument = NoteBlockInstrument.HARP;
        float destroyTime, explosionResistance;
        SoundType soundType = SoundType.STONE;
        boolean ignitedByLava, requiresCorrectToolForDrops, isRandomlyTicking, isAir, replaceable;
        boolean hasCollision = true, canOcclude = true;
        PushReaction pushReaction = PushReaction.NORMAL;

        public static BlockBehaviour.Properties of() { return new BlockBehaviour.Properties(); }
        public BlockBehaviour.Properties mapColor(MapColor color) { mapColor = color; return this; }
        public BlockBehaviour.Properties instrument(NoteBlockInstrument instrument) { this.instrument = instrument; return this; }
        public BlockBehaviour.Properties strength(float strength) { destroyTime = explosionResistance = strength; return this; }
        public BlockBehaviour.Properties sound(SoundType sound) { soundType = sound; return this; }
        public BlockBehaviour.Properties ignitedByLava() { ignitedByLava = true; return this; }
        public BlockBehaviour.Properties pushReaction(PushReaction reaction) { pushReaction = reaction; return this; }
        public BlockBehaviour.Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public BlockBehaviour.Properties noOcclusion() { canOcclude = false; return this; }
        public BlockBehaviour.Properties noCollission() { hasCollision = canOcclude = false; return this; }
        public BlockBehaviour.Properties randomTicks() { isRandomlyTicking = true; return this; }
        public BlockBehaviour.Properties replaceable() { replaceable = true; return this; }
        public BlockBehaviour.Properties air() { isAir = true; return this; }
    }
}
