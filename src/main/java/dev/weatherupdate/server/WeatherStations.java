package dev.weatherupdate.server;

import dev.weatherupdate.almanac.AlmanacBook;
import dev.weatherupdate.content.StormSeverity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Keeps an almanac lectern live: tracks lecterns holding a bound almanac and
 * refreshes their redstone output whenever the storm severity there changes.
 *
 * <p>Stations are discovered two ways: explicitly through {@link #remember}, and
 * by a periodic sweep of loaded chunks around each online player. The sweep gates
 * on {@link AlmanacBook#isBound} before remembering anything.
 */
public final class WeatherStations {
    /** Ticks between signal checks (~1s). */
    private static final int CHECK_INTERVAL = 20;
    /** Ticks between block entity sweeps (~10s). */
    private static final int SWEEP_INTERVAL = 200;
    /** Chunk radius around each player scanned for lecterns (9x9 chunks total). */
    private static final int SWEEP_CHUNK_RADIUS = 4;

    /** pos to last reported severity signal, -1 until first evaluation. */
    private final Map<BlockPos, Integer> stations = new HashMap<>();
    /**
     * Shared counter for both cadences. Because 200 is a multiple of 20, every sweep tick is also
     * a check tick.
     */
    private int tick;

    /** Start tracking {@code pos}. Idempotent. */
    public void remember(final BlockPos pos) {
        // Stored immutable so a mutable position passed in cannot later change the key. The -1
        // sentinel makes the first check push an update, unless the signal itself is -1.
        this.stations.putIfAbsent(pos.immutable(), -1);
    }

    public void tick(final ServerLevel level) {
        this.tick++;
        // Sweeping before the check lets lecterns found on this tick be evaluated in the same
        // pass.
        if (this.tick % SWEEP_INTERVAL == 0) {
            this.sweep(level);
        }
        if (this.tick % CHECK_INTERVAL != 0) return;

        final Iterator<Map.Entry<BlockPos, Integer>> it = this.stations.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<BlockPos, Integer> e = it.next();
            final BlockPos pos = e.getKey();
            // A station in an unloaded chunk keeps its entry and last signal, so it resumes when
            // the chunk returns.
            if (!level.isLoaded(pos)) continue; // chunk out, wait
            // Removal goes through the iterator, because removing from the map directly during
            // this loop would throw.
            if (!isAlmanacLectern(level, pos)) {
                // Station gone (broken/swapped): stop tracking.
                it.remove();
                continue;
            }
            final int signal = StormSeverity.at(
                    ServerWeather.get(level).sim(), pos.getX() + 0.5, pos.getZ() + 0.5);
            // Comparators are only nudged when the signal actually changes.
            if (signal == e.getValue()) continue;
            e.setValue(signal);
            // Nudge comparators reading the lectern.
            level.updateNeighbourForOutputSignal(pos, Blocks.LECTERN);
        }
    }

    /**
     * Finds almanac lecterns around every online player. Only walks chunks that are
     * already loaded, so the sweep never loads chunks itself.
     */
    private void sweep(final ServerLevel level) {
        // Players close together scan overlapping squares. The repeats are harmless because
        // remember ignores positions already tracked.
        for (final ServerPlayer player : level.players()) {
            final int centreX = player.chunkPosition().x;
            final int centreZ = player.chunkPosition().z;
            for (int cx = centreX - SWEEP_CHUNK_RADIUS; cx <= centreX + SWEEP_CHUNK_RADIUS; cx++) {
                for (int cz = centreZ - SWEEP_CHUNK_RADIUS; cz <= centreZ + SWEEP_CHUNK_RADIUS; cz++) {
                    // Both checks keep the sweep to chunks already present, so it never triggers a
                    // load.
                    if (!level.hasChunk(cx, cz)) continue;
                    final LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                    if (chunk == null) continue;
                    for (final BlockPos pos : chunk.getBlockEntitiesPos()) {
                        final BlockEntity entity = chunk.getBlockEntity(pos);
                        if (!(entity instanceof LecternBlockEntity lectern)) continue;
                        // An unbound book is skipped here. A tracked lectern whose book changes is
                        // dropped on its next check.
                        if (AlmanacBook.isBound(lectern.getBook())) this.remember(pos);
                    }
                }
            }
        }
    }

    private static boolean isAlmanacLectern(final ServerLevel level, final BlockPos pos) {
        // Each test runs only if the previous one passed, so HAS_BOOK is read only once the block
        // is known to be a lectern.
        return level.getBlockState(pos).getBlock() instanceof LecternBlock
                && level.getBlockState(pos).getValue(LecternBlock.HAS_BOOK)
                && level.getBlockEntity(pos) instanceof LecternBlockEntity le
                && AlmanacBook.isBound(le.getBook());
    }
}
