package dev.weatherupdate.server;

import dev.weatherupdate.weather.EscapeRoute;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Where an entity in a tornado's way should be sent, and the motion that
 * carries it there.
 *
 * <p>Routes come from a search over the real world ({@link EscapeRoute}) and
 * are cached per entity for a few ticks, as long as the entity stays close to
 * where it was searched from.
 */
public final class TornadoShelter
{
    /** Search reach and work budget handed to {@link EscapeRoute}. */
    private static final int    SEARCH_RADIUS = 20;
    private static final int    SEARCH_BUDGET = 12_000;
    /**
     * A route is good for this many ticks or until the entity moves this far,
     * whichever comes first.
     */
    private static final int    CACHE_TICKS = 8;
    /**
     * Compared squared below. Moving 1.5 blocks or more (2.25 squared) forces a fresh search.
     */
    private static final double CACHE_MOVE  = 1.5;

    private final EscapeRoute  search = new EscapeRoute(SEARCH_RADIUS, SEARCH_BUDGET);
    private final LevelSpace   space  = new LevelSpace();
    private final Map<UUID, Cached> cache = new HashMap<>();

    /**
     * Holds the sim tick and the exact position the route was searched from.
     */
    private record Cached(EscapeRoute.Route route, long tick, double x, double y, double z) {}

    /**
     * The escape route for {@code entity} away from a tornado at
     * ({@code tornadoX}, {@code tornadoZ}).
     *
     * <p>The level is an argument, not a held reference: it is only set on the
     * search space for the length of one search.
     */
    public EscapeRoute.Route routeFor(ServerLevel level, Entity entity,
                                      double tornadoX, double tornadoZ, long simTick)
    {
        // A cache hit needs both conditions: fewer than 8 sim ticks old, and within 1.5 blocks of
        // the search position.
        final Cached hit = cache.get(entity.getUUID());
        /// Reuse a recent route while the entity is still near where it was searched from.
        if (hit != null && simTick - hit.tick() < CACHE_TICKS
                        && entity.distanceToSqr(hit.x(), hit.y(), hit.z()) < CACHE_MOVE * CACHE_MOVE)
            return hit.route();

        space.level = level;
        // Clearance height in whole blocks, at least 1. A player 1.8 tall needs 2.
        final int height = Math.max(1, Mth.ceil(entity.getBbHeight()));
        final EscapeRoute.Route route = search.find(
            space, entity.getBlockX(), entity.getBlockY(), entity.getBlockZ(),
            tornadoX, tornadoZ, height);
        // LevelSpace reads its level with no null check, so it may only be used between these two
        // assignments.
        space.level = null;   // the space holds no level between searches
        cache.put(entity.getUUID(), new Cached(route,
            simTick, entity.getX(), entity.getY(), entity.getZ()));
        return route;
    }

    /** Forget whoever has gone: the cache is keyed by things that come and go. */
    public void sweep(long simTick) {
        // Entries live 32 sim ticks, four times the reuse window, before being dropped. Any new
        // search for an entity restamps its entry.
        cache.entrySet().removeIf(e -> simTick - e.getValue().tick() > CACHE_TICKS * 4);
    }

    /**
     * Which way to be walked for {@code entity} on {@code route}.
     *
     * <p>Two steps out, not the next one. The first is often a corner, and a
     * pull at the corner holds you against the wall the route turned at. Two
     * blocks out is far enough to be round the corner.
     *
     * @return null when the route does not reach this far or the entity is
     *         already on the target
     */
    public static Vec3 alongRoute(EscapeRoute.Route route, Entity entity) {
        // A route of length 1 gives target 0 and so null. Length 2 aims at step 1, and anything
        // longer aims at step 2.
        final int target = Math.min(2, route.length() - 1);
        if (target <= 0) return null;
        // The +0.5 aims at the block's centre rather than its corner.
        final Vec3 direction = new Vec3(
            route.x(target) + 0.5 - entity.getX(), 0,
            route.z(target) + 0.5 - entity.getZ());
        // Normalized, so the caller sets the speed. A target right under the entity gives null
        // instead of a zero vector.
        return direction.lengthSqr() < 1.0E-8 ? null
                                              : direction.normalize();
    }

    /**
     * What the world will let of a pushed entity's velocity.
     *
     * <p>Each horizontal component is dropped if half a block that way runs
     * into a block, and an upward component if half a block up does.
     */
    public static Vec3 slide(ServerLevel level, Entity entity, Vec3 push) {
        try {
            double x = push.x, z = push.z, y = push.y;
            final AABB box = entity.getBoundingBox();
            // Each axis is tested on its own, so a push blocked on x can still go through on z.
            if (x != 0 && !clearOfBlocks(level, entity, box.move(Math.signum(x) * 0.5, 0, 0))) x = 0;
            if (z != 0 && !clearOfBlocks(level, entity, box.move(0, 0, Math.signum(z) * 0.5))) z = 0;
            // Lift only into open space above.
            if (y > 0 && !clearOfBlocks(level, entity, box.move(0, 0.5, 0))) y = 0;
            return new Vec3(x, y, z);
        } catch (RuntimeException e) {
            // On any failure the push goes through unchanged.
            return push;
        }
    }

    /** True when one step's worth of the box does not reach into solid. */
    private static boolean clearOfBlocks(ServerLevel level, Entity entity, AABB box) {
        // Any non-empty collision shape in the moved box counts as blocked, partial blocks
        // included.
        for (VoxelShape shape : level.getBlockCollisions(entity, box))
            if (!shape.isEmpty()) return false;
        return true;
    }

    /**
     * The real world, behind the seam the search speaks.
     *
     * <p><b>Loaded columns only</b>: an unloaded column is neither passable
     * nor open to the sky, and nothing is ever loaded for the search.
     */
    private static final class LevelSpace implements EscapeRoute.Space
    {
        private ServerLevel                                level;
        private final BlockPos.MutableBlockPos scratch
            = new BlockPos.MutableBlockPos();

        @Override
        public boolean passable(int x, int y, int z) {
            // One mutable position is reused for every probe, so a LevelSpace must not serve two
            // searches at once.
            scratch.set(x, y, z);
            // Outside the build range or in an unloaded chunk, nothing is passable.
            if (level.isOutsideBuildHeight(scratch)) return false;
            if (!level.hasChunkAt(scratch)) return false;
            return !level.getBlockState(scratch).blocksMotion();
        }

        @Override
        public boolean openToSky(int x, int y, int z) {
            // The MOTION_BLOCKING height is one above the topmost blocking block, so any y at or
            // above it has nothing blocking overhead. Leaves count here, unlike the NO_LEAVES map
            // used in SevereWeatherEffects.
            if (!level.hasChunkAt(new BlockPos(x, y, z))) return false;
            // Open when no motion-blocking block stands at or above y in this column.
            return level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) <= y;
        }
    }
}
