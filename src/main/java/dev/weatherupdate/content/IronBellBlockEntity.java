package dev.weatherupdate.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The bell's tick logic: while powered it rings at a fixed cadence and swings its clapper. The ding
 * is played as a local sound at the block.
 */
public class IronBellBlockEntity extends BlockEntity {
    /** Base pitch for the iron bell. */
    public static final float IRON_PITCH = 0.62f;

    private static final int DING_INTERVAL = 30; // ~1.5 s
    private static final float DING_PITCH = 0.52f; // lower than the hit pitch
    private static final float DING_VOLUME = 2.2f; // BLOCKS volume >= 1 carries a long way
    public static final int SWING_TICKS = 50; // ~2.5 s full swing

    private int ticks;
    /** Ticks into the current clapper swing; {@code -1} when at rest. */
    private int swingTicks = -1;
    /** Which way the bell faces when it swings — copied from the block state. */
    private Direction swingDirection = Direction.NORTH;

    public IronBellBlockEntity(BlockPos pos, BlockState state) {
        // BLOCK_ENTITY_TYPE must already be assigned when a bell entity is constructed.
        super(IronBellRegistry.BLOCK_ENTITY_TYPE, pos, state);
    }

    /** Reset the ring-interval counter so a new powered spell strikes the first note promptly. */
    public void onPowered() {
        ticks = 0;
    }

    /**
     * Start a from-rest clapper swing. No sound is played here. Re-striking restarts the swing.
     */
    public void strike() {
        swingTicks = 0;
        // FACING is read once per strike, so a later state change does not bend an arc already in
        // progress.
        swingDirection = getBlockState().getValue(IronBellBlock.FACING);
    }

    /** Whether a clapper swing is in progress. */
    public boolean isSwinging() {
        return swingTicks >= 0;
    }

    /** Swing progress in {@code [0, SWING_TICKS)}, or -1 when at rest. */
    public int swingTicks() {
        return swingTicks;
    }

    /** The swing's direction, snapshotted at strike time so the arc is stable. */
    public Direction swingDirection() {
        return swingDirection;
    }

    /**
     * Ring while powered: play a bell note and start the clapper swing every {@link #DING_INTERVAL}
     * ticks, and advance {@code swingTicks}/{@code ticks} so the swing animates.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, IronBellBlockEntity siren) {
        // The swing advances before the power check, so a swing finishes even after power drops.
        // It runs 0..SWING_TICKS-1 (50 ticks) and then returns to -1 (rest).
        if (siren.swingTicks >= 0) {
            siren.swingTicks++;
            if (siren.swingTicks >= SWING_TICKS) siren.swingTicks = -1;
        }
        if (!state.getValue(IronBellBlock.POWERED)) {
            siren.ticks = 0; // so the next spell strikes immediately
            return;
        }
        // ticks is 0 on the first powered tick, so the first ding is immediate. Because the
        // increment comes after the check, dings fall on ticks 0, 30, 60 and so on: every 1.5 s at
        // 20 ticks per second.
        if (siren.ticks % DING_INTERVAL == 0) {
            level.playLocalSound(pos, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, DING_VOLUME, DING_PITCH, false);
            // DING_INTERVAL (30) is shorter than SWING_TICKS (50). Each ding restarts the swing at
            // tick 30, so while powered the swing never reaches its end.
            siren.swingTicks = 0;
            siren.swingDirection = state.getValue(IronBellBlock.FACING);
        }
        siren.ticks++;
    }
}
