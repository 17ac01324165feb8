package dev.weatherupdate.server;

import dev.weatherupdate.weather.StormCell;
import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.StormType;
import dev.weatherupdate.weather.Tornado;
import dev.weatherupdate.weather.TornadoScale;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Things a storm does that are not rain: it breaks, scatters and hurts you.
 * <p>
 * Driven from the server tick off a {@link StormSim}: tornadoes scour the
 * ground, drag and fling entities and force doors open; hail hurts players in
 * the open; squall lines and tropical cyclones push players with their wind.
 */
public final class SevereWeatherEffects
{
    /**
     * Damage types are looked up by key in the registry on every hit. So "weatherupdate:hail" and
     * "weatherupdate:debris" must exist as damage types in the loaded data, or source() throws.
     */
    private static ResourceKey<DamageType> damage(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.fromNamespaceAndPath("weatherupdate", path));
    }
    private static final ResourceKey<DamageType> HAIL   = damage("hail");
    private static final ResourceKey<DamageType> DEBRIS = damage("debris");

    // --- Debris ---------------------------------------------------------
    /** EF4 and over can fling things straight up. */
    private static final TornadoScale FLING_MINIMUM = TornadoScale.EF4;
    /** Chance of an entity on the axis being flung, per tick, EF4 and over. */
    private static final double FLING_CHANCE_PER_TICK = 1.0 / 320.0;
    /** Upward speed of a fling. */
    private static final double FLING_SPEED = 6.5;

    // --- Cyclone wind ---------------------------------------------------
    /** How hard a tropical cyclone's wind pushes a player standing in it, per unit of wind. */
    private static final double CYCLONE_PUSH = 0.045;
    /** Full lift inside LIFT_TOTAL radii of the axis, fading to none at LIFT_BEGINS radii. */
    private static final double LIFT_TOTAL = 1.1, LIFT_BEGINS = 3.2;
    /** No lift above this many blocks over the ground. */
    private static final double LIFT_CEILING = 45.0;
    /** Most entities a tornado moves per tick. */
    private static final int MAX_ENTITIES = 60;
    /**
     * Ground samples per tick around the axis, at full ground contact. Each
     * miss is a height lookup, not a block scan.
     */
    private static final int GROUND_SAMPLES = 24;

    // --- Roar -----------------------------------------------------------
    /** How far the roar carries, in blocks, before scaling by strength. */
    private static final double ROAR_RANGE_BLOCKS = 320.0;

    // --- Doors ----------------------------------------------------------
    /** EF3 and over forces open doors that can be opened by hand. */
    private static final TornadoScale DOOR_FORCE_MINIMUM = TornadoScale.EF3;
    /** Where we knock, out from the axis, in multiples of the radius. */
    private static final double DOOR_REACH = 2.4;
    /** Spots to try per door scan. */
    private static final int DOOR_SAMPLES = 10;
    /** Ticks between door scans. */
    private static final int DOOR_INTERVAL = 15;

    /** Scoured ground heals after this many ticks. */
    private static final int REGROW_TICKS = 20 * 150;
    /** Remembered scours; the oldest is forgotten when this is full. */
    private static final int MAX_SCOURED = 4_096;
    private record Scoured(BlockPos pos, long dueTick) {}

    /** How far ahead of a squall cell the gust front sits, in multiples of its radius. */
    private static final double GUST_LEAD = 1.35;
    /** Gust front push, at intensity one. */
    private static final double GUST_PUSH = 0.055;

    // --- Escape route ---------------------------------------------------
    private final TornadoShelter shelter = new TornadoShelter();

    // --- Hail -----------------------------------------------------------
    /** Ticks between hail strikes. */
    private static final int HAIL_GAP_MIN = 20 * 5, HAIL_GAP_MAX = 20 * 12;
    /** Hail never takes a player below this health. */
    private static final float HAIL_HEALTH_FLOOR = 6.0f;
    /**
     * Per unit of hail strength. hail() caps each hit at the player's health above
     * HAIL_HEALTH_FLOOR.
     */
    private static final float HAIL_DAMAGE = 0.4f;

    private long tick;
    /**
     * Kept in due-tick order, because entries are appended at tick + REGROW_TICKS and tick only
     * grows. That lets regrow() stop at the first entry not yet due. REGROW_TICKS is 3000 ticks,
     * which is 150 seconds at 20 ticks a second.
     */
    private final Deque<Scoured> scoured = new ArrayDeque<>();
    private long nextHail;

    /// Entities flying as debris, keyed by UUID: how long they stay dangerous and how much they hurt.
    private static final class Debris {
        /**
         * cooldown starts at zero, so fresh debris can hit on its first fast tick.
         */
        int ticksLeft; float damage; int cooldown;
        Debris(int ticksLeft, float damage) { this.ticksLeft = ticksLeft; this.damage = damage; }
    }
    /**
     * Reset to this on every re-mark, so debris stays dangerous until 60 ticks after its last
     * lift.
     */
    private static final int AIRBORNE_TIME_TICKS = 60;
    private final Map<UUID, Debris> airborne = new HashMap<>();

    public void tick(ServerLevel level, StormSim sim) {
        final var tick = ++this.tick;
        // Regrowth and debris run before the tornadoes. Debris marked this tick is first counted
        // down on the next call, with its full 60 ticks.
        regrow(level);
        tickDebris(level);
        for (StormCell cell : sim.tornadoCells()) tornado(level, sim, cell);
        // The sweep uses the sim's tick, the same clock the route cache is stamped with, not this
        // class's own counter.
        shelter.sweep(sim.tick());
        if (tick >= nextHail) {
            // The gap is 100 to 240 ticks inclusive: nextInt(141) adds 0 to 140 to 100.
            nextHail = tick + HAIL_GAP_MIN + level.random.nextInt(HAIL_GAP_MAX - HAIL_GAP_MIN + 1);
            hail(level, sim);
        }
        gustFront(level, sim);
        // Tropical cyclone wind, felt across the whole reach of the storm.
        cycloneWind(level, sim);
    }

    /**
     * A weak horizontal push along a tropical cyclone's wind, for anyone under
     * open sky inside its reach.
     */
    private void cycloneWind(ServerLevel level, StormSim sim) {
        final var out = new double[2];
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || player.isPassenger()) continue;
            // Whichever cyclone reaches you the strongest.
            StormCell eye = null;
            double best = 0;
            for (StormCell cell : sim.cells()) {
                double w = cell.cycloneWind(player.getX(), player.getZ());
                if (w > best) { best = w; eye = cell; }
            }
            // A cyclone must give more than 0.05 wind here to push at all. A cell giving zero or
            // less never becomes the eye.
            if (eye == null || best <= 0.05) continue;
            // And you have to be out under the sky to feel it.
            if (!level.canSeeSky(player.blockPosition())) continue;
            eye.cycloneWindDirection(player.getX(), player.getZ(), out);
            // This adds to existing motion every tick. A wind of 2.0 adds 0.09 blocks per tick
            // along the wind direction.
            final var push = CYCLONE_PUSH * best;
            player.setDeltaMovement(player.getDeltaMovement().add(out[0] * push, 0, out[1] * push));
            // A player's own movement is client-side, so a server-side velocity change only lands
            // once the motion packet is sent to that player.
            player.hurtMarked = true;
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
    }

    /**
     * Everything a tornado does to the things it is touching.
     */
    private void tornado(ServerLevel level, StormSim sim, StormCell cell) {
        final var t = cell.tornado();
        if (t == null) return;
        final var at = new double[2];
        cell.tornadoPosition(at);
        final var radius = t.radius(sim.tuning().tornadoWidth);
        if (radius <= 0) return;
        // Nothing happens around a funnel whose column is not loaded.
        if (!level.hasChunkAt(BlockPos.containing(at[0], 64, at[1]))) return;
        // The roar plays before the ground check, so a funnel aloft is still heard.
        roar(level, at[0], at[1], radius, t);
        final var reached = t.groundEffect();
        if (reached <= 0) return;   // aloft: nothing reaches the ground
        scour(level, at[0], at[1], radius, t.scale(), reached);
        drag(level, sim, at[0], at[1], radius, t.scale(), reached);
        // Doors need full ground contact, not just some ground effect.
        if (t.onGround()) blowDoorsOpen(level, at[0], at[1], radius, t.scale());
    }

    // --- Scouring the ground --------------------------------------------
    /**
     * Knock crops and grass off the ground under the track.
     * <p>
     * Driven off random ground samples inside the funnel rather than a block scan.
     */
    private void scour(ServerLevel level, double x, double z, double radius,
            TornadoScale scale, double reached) {
        // Fewer samples the less of the funnel reaches the ground. A reached of 0.5 gives 12
        // samples, and a small enough reached gives none.
        final var samples = (int) Math.round(GROUND_SAMPLES * reached);
        for (int i = 0; i < samples; i++) {
            final var a = level.random.nextDouble() * Math.PI * 2;
            // The square root spreads samples evenly over the disc's area. A plain random distance
            // would crowd them at the centre.
            final var d = Math.sqrt(level.random.nextDouble()) * radius;
            final var bx = (int) Math.round(x + Math.cos(a) * d);
            final var bz = (int) Math.round(z + Math.sin(a) * d);
            // The heightmap gives the first block above the top motion-blocking one. So surface is
            // where a crop stands, and ground is the block under it.
            final var surface = BlockPos.containing(bx, 0, bz)
                    .atY(level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz));
            if (!level.isLoaded(surface)) continue;
            final var here = level.getBlockState(surface);
            // Crops are broken with drops and are not remembered; only grass is restored later.
            if (here.is(BlockTags.CROPS)) { level.destroyBlock(surface, true); continue; }
            final var ground = surface.below();
            final var soil = level.getBlockState(ground);
            // Grass is stripped to dirt and remembered so it can grow back.
            if (soil.is(Blocks.GRASS_BLOCK)) {
                level.setBlockAndUpdate(ground, Blocks.DIRT.defaultBlockState());
                remember(ground);
            }
        }
    }

    private void remember(BlockPos pos) {
        // When the deque is full, the oldest scour is dropped unhealed and its block stays dirt.
        if (scoured.size() >= MAX_SCOURED) scoured.pollFirst();
        // Stored as an immutable position, so a mutable one passed in cannot move the entry
        // afterwards.
        scoured.addLast(new Scoured(pos.immutable(), tick + REGROW_TICKS));
    }

    /** Heals scours that have come due, oldest first; unloaded ones are dropped. */
    private void regrow(ServerLevel level) {
        while (!scoured.isEmpty() && scoured.peekFirst().dueTick() <= tick) {
            final var spot = scoured.pollFirst().pos();
            // An unloaded spot is dropped, not retried, so it stays dirt.
            if (!level.isLoaded(spot)) continue;
            // Only a block that is still dirt is turned back. Anything placed there since is left
            // alone.
            if (level.getBlockState(spot).is(Blocks.DIRT))
                level.setBlockAndUpdate(spot, Blocks.GRASS_BLOCK.defaultBlockState());
        }
    }

    // --- Dragging things in ---------------------------------------------
    /** Inward pull on the axis, as a multiple of the scale's lift. */
    private static final double LATERAL_DRAG = 2.2;
    /** The swirl, as a multiple of the inward pull. */
    private static final double TANGENTIAL_DRAG = 1.6;

    private void drag(ServerLevel level, StormSim sim, double x, double z,
            double radius, TornadoScale scale, double reached) {
        // The query covers the square around the inflow reach, over the full build height. The
        // circle is cut out per entity below.
        final var reach = Tornado.inflowReach(radius);
        final var span = new AABB(x - reach, level.getMinBuildHeight(), z - reach,
                x + reach, level.getMaxBuildHeight(), z + reach);
        final List<Entity> list = level.getEntities((Entity) null, span,
                e -> e.isAlive() && !e.isSpectator()
                && (!(e instanceof Player p) || !p.isCreative() && !p.isSpectator()));
        // Players first, whatever the list order was: if there are more here
        // than the cap, it should cut a dozen dropped items and not you.
        list.sort((a, b) -> Boolean.compare(!(a instanceof Player), !(b instanceof Player)));
        var n = 0;
        for (Entity e : list) {
            // The cap counts every entity in the square box, including ones later skipped for
            // distance or shelter.
            if (n++ >= MAX_ENTITIES) break;
            double dx = x - e.getX(), dz = z - e.getZ();
            var dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > reach) continue;
            // An entity exactly on the axis is given a direction along +x, so the divisions below
            // stay finite.
            if (dist < 0.0001) { dx = 0.0001; dz = 0.0; dist = 0.0001; }
            final var near = 1.0 - dist / reach;   // 1 on the axis, 0 at the edge
            // The pull falls off with the square of closeness. Halfway to the edge, near is 0.5
            // and the pull is a quarter of its on-axis value.
            final var drag = near * near * scale.lift() * LATERAL_DRAG * reached;
            // The swirl: perpendicular to the radius.
            final double tx = -dz / dist, tz = dx / dist;
            var routed = false;   // walked along an escape route instead of pulled in?
            Vec3 heading = null;
            if (e instanceof Player) {
                final var route = shelter.routeFor(level, e, x, z, sim.tick());
                if (route.sheltered()) continue;   // in shelter: left alone
                if (!route.exposed()) {
                    // Toward a point a little way along the route, not its first step.
                    heading = TornadoShelter.alongRoute(route, e);
                    // With no usable heading (route too short, or already at its target) the
                    // player is left untouched this tick.
                    if (heading == null) continue;
                    routed = true;
                }
            }
            Vec3 v;
            // A routed player is walked along the route at the strength the pull would have had,
            // with no swirl.
            if (routed)
                v = new Vec3(heading.x * drag, 0, heading.z * drag);
            else v = new Vec3(dx / dist * drag + tx * drag * TANGENTIAL_DRAG,
                                          0,
                                          dz / dist * drag + tz * drag * TANGENTIAL_DRAG);
            // Ground height under the entity, for the lift ceiling.
            final var ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    e.getBlockX(), e.getBlockZ());
            // Full lift inside the wall, fading out to none further from the axis.
            final double outerWall = radius * LIFT_BEGINS, wallBase = radius * LIFT_TOTAL;
            // With radius 10: full lift within 11 blocks, none beyond 32. At 21.5 blocks the blend
            // is (32 - 21.5) / 21 = 0.5.
            var liftBlend = 0.0;
            if (dist <= wallBase) liftBlend = 1.0;
            else if (dist < outerWall) liftBlend = (outerWall - dist) / (outerWall - wallBase);
            // Scaled by how much of the funnel reaches the ground.
            liftBlend *= reached;
            // A player walked along a route is not lifted.
            if (routed) liftBlend = 0;
            // In the core of a fully grounded EF4+ funnel, a rare chance of
            // being flung straight up.
            if (liftBlend >= 1 && reached >= 1 && scale.ordinal() >= FLING_MINIMUM.ordinal()
                    && level.random.nextDouble() < FLING_CHANCE_PER_TICK)
            {
                // The fling replaces everything else this tick. Vertical speed is set, not added,
                // horizontal speed is kept, and the pull is skipped. At 1/320 per tick, an entity
                // held in the core is flung about once per 320 ticks on average.
                e.setDeltaMovement(e.getDeltaMovement().x, FLING_SPEED, e.getDeltaMovement().z);
                e.hurtMarked = true;
                markAirborne(e, scale);
                if (e instanceof ServerPlayer p) {
                    p.connection.send(new ClientboundSetEntityMotionPacket(p));
                    p.resetFallDistance();
                }
                continue;
            }
            // No lift once the entity is 45 blocks above the ground in its own column. The
            // horizontal pull still applies.
            if (liftBlend > 0 && e.getY() < ground + LIFT_CEILING) {
                v = v.add(0, scale.lift() * liftBlend, 0);
                // Lifted hard enough, it becomes debris.
                if (liftBlend > 0.55) markAirborne(e, scale);
            }
            // Players are pushed as they are; anything else is stopped short
            // of the blocks in its way.
            if (!(e instanceof Player)) {
                v = TornadoShelter.slide(level, e, v);
                // If a push is blocked every way, no motion is set and the entity is not marked.
                if (v.lengthSqr() < 1.0e-8) continue;
            }
            e.setDeltaMovement(e.getDeltaMovement().add(v));
            e.hurtMarked = true;
            if (e instanceof ServerPlayer p) {
                p.connection.send(new ClientboundSetEntityMotionPacket(p));
                p.resetFallDistance();   // a trip up a funnel should not settle as a drop
            }
        }
    }

    private void markAirborne(Entity e, TornadoScale scale) {
        final var deb = airborne.get(e.getUUID());
        // A re-mark resets the timer and keeps the larger damage, so a weaker tornado never lowers
        // it.
        if (deb != null) { deb.ticksLeft = AIRBORNE_TIME_TICKS;
                           deb.damage = Math.max(deb.damage, scale.debrisDamage()); }
        else airborne.put(e.getUUID(), new Debris(AIRBORNE_TIME_TICKS, scale.debrisDamage()));
    }

    private void tickDebris(ServerLevel level) {
        if (airborne.isEmpty()) return;
        // Removals are gathered and applied after the loop; removing from the map while iterating
        // it would throw.
        final var gone = new ArrayList<UUID>();
        for (var entry : airborne.entrySet()) {
            final var deb = entry.getValue();
            deb.ticksLeft--;
            if (deb.cooldown > 0) deb.cooldown--;
            // The entity is looked up by UUID in this level only. One that has left the level ends
            // its entry.
            final var e = level.getEntity(entry.getKey());
            // Landing ends the danger, even with time left.
            if (deb.ticksLeft <= 0 || e == null || !e.isAlive() || e.onGround()) {
                gone.add(entry.getKey());
                continue;
            }
            // Anything moving hard enough hurts the living things it hits.
            final var dv = e.getDeltaMovement().length();
            // Below 0.55 blocks per tick, debris does no harm. After a hit it waits 10 ticks
            // before hitting again.
            if (dv < 0.55 || deb.cooldown > 0) continue;
            final var under = level.getEntities(e, e.getBoundingBox().inflate(0.4),
                    o -> o instanceof LivingEntity && o.isAlive()
                      && !airborne.containsKey(o.getUUID()));
            if (under.isEmpty()) continue;
            final var src = source(level, DEBRIS, e);
            // Damage scales with speed, up to twice the base. A base of 4 at speed 1.5 deals 6; at
            // speed 3.0 it is capped at 8.
            final var amount = (float) Math.min(deb.damage * 2.0, deb.damage * dv);
            for (Entity o : under) o.hurt(src, amount);
            deb.cooldown = 10;
        }
        for (var id : gone) airborne.remove(id);
    }

    /**
     * A tornado you can see arriving is not a tornado you were broadsided by,
     * but that only helps if you actually hear it coming.
     * <p>
     * Every 40 ticks, a low thunder at the base of the funnel, louder and
     * farther-reaching the stronger the tornado.
     */
    private void roar(ServerLevel level, double x, double z, double radius, Tornado t) {
        // Uses this class's counter, which advances once per call to tick().
        if (tick % 40 != 0) return;
        final var y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) x, (int) z);
        // Measured by scale, not by how much has reached: a funnel aloft warns
        // the same no matter how close the ground comes.
        final var reachFactor = 0.45 + t.scale().ordinal() * 0.11;
        // A sound volume above 1 carries about 16 blocks per unit, so the block reach is divided
        // by 16. At ordinal 0 the reach is 320 × 0.45 = 144 blocks, which is volume 9.
        final var volume = (float) (ROAR_RANGE_BLOCKS * reachFactor / 16.0);
        level.playSound(null, x, y + 2, z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.WEATHER, volume, 0.42f);
    }

    /**
     * Forces open doors that can be opened by hand.
     * <p>
     * Nothing else: an iron door still wants a redstone signal.
     */
    private void blowDoorsOpen(ServerLevel level, double x, double z, double radius,
            TornadoScale scale)
    {
        // Ordinal comparison relies on TornadoScale constants being declared weakest to strongest.
        // Reordering them changes which scales force doors.
        if (scale.ordinal() < DOOR_FORCE_MINIMUM.ordinal()) return;
        if (tick % DOOR_INTERVAL != 0) return;
        // Doors are sought out to 2.4 radii, well past the scoured disc.
        final var reach = radius * DOOR_REACH;
        for (int i = 0; i < DOOR_SAMPLES; i++) {
            final var a = level.random.nextDouble() * Math.PI * 2;
            final var d = Math.sqrt(level.random.nextDouble()) * reach;
            final var bx = (int) Math.round(x + Math.cos(a) * d);
            final var bz = (int) Math.round(z + Math.sin(a) * d);
            final var surface = BlockPos.containing(bx, 0, bz)
                    .atY(level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz));
            if (!level.isLoaded(surface)) continue;
            // The door may be a few blocks below the top of the column; look
            // down for the first one that can be forced.
            for (int lift = 0; lift <= 3; lift++) {
                // Checks the height-mapped block and the three under it. The first forcible door
                // ends the search for this sample.
                final var pos = surface.below(lift);
                final var state = level.getBlockState(pos);
                if (!(state.getBlock() instanceof DoorBlock door)) continue;
                // Doors that cannot be opened by hand, and doors already open, are skipped, and
                // the search goes on down the column.
                if (!door.type().canOpenByHand() || state.getValue(DoorBlock.OPEN)) continue;
                door.setOpen(null, level, state, pos, true);
                level.playSound(null, pos, SoundEvents.WOODEN_DOOR_OPEN,
                        SoundSource.WEATHER, 1.0f, 0.6f + level.random.nextFloat() * 0.2f);
                break;
            }
        }
    }

    // --- Hail -----------------------------------------------------------
    private void hail(ServerLevel level, StormSim sim) {
        for (ServerPlayer player : level.players()) {
            // Creative players are spared hail; the wind effects only skip spectators and
            // passengers.
            if (player.isCreative() || player.isSpectator()) continue;
            final var strength = sim.hailAt(player.getX(), player.getZ());
            if (strength <= 0) continue;
            // You have to be in the open: anything overhead is cover from hail.
            if (!level.canSeeSky(player.blockPosition())) continue;
            // Hail alone never takes a player below the health floor.
            final var headroom = player.getHealth() - HAIL_HEALTH_FLOOR;
            if (headroom <= 0) continue;
            // Damage is capped at the headroom. At 7 health and strength 5, the 2.0 hit is cut to
            // 1.0, leaving exactly 6. The null cause means hail has no attacker.
            player.hurt(source(level, HAIL, null),
                    Math.min(headroom, HAIL_DAMAGE * (float) strength));
        }
    }

    /**
     * The leading edge of a squall line gusts everything below it a step sideways.
     * <p>
     * A point ahead of each squall cell, along its motion, is the gust front;
     * players under open sky near it are pushed the way the cell is moving.
     */
    private void gustFront(ServerLevel level, StormSim sim) {
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || player.isPassenger()) continue;
            for (StormCell cell : sim.cells()) {
                if (cell.type() != StormType.SQUALL_SEGMENT) continue;
                final var radius = cell.effectiveRadius();
                if (radius <= 0) continue;
                final var v = Math.sqrt(cell.velocityX() * cell.velocityX()
                        + cell.velocityZ() * cell.velocityZ());
                if (v < 1.0e-6) continue;
                // A point ahead of the cell, where the boundary hits before the
                // cell does.
                final var ax = cell.x() + cell.velocityX() / v * radius * GUST_LEAD;
                final var az = cell.z() + cell.velocityZ() / v * radius * GUST_LEAD;
                final double dx = player.getX() - ax, dz = player.getZ() - az;
                final var d  = Math.sqrt(dx * dx + dz * dz);
                if (d > radius * 0.45) continue;
                if (!level.canSeeSky(player.blockPosition())) continue;
                // A step sideways, not a throw.
                final var push = GUST_PUSH * cell.intensity();
                player.setDeltaMovement(player.getDeltaMovement()
                        .add(cell.velocityX() / v * push, 0, cell.velocityZ() / v * push));
                player.hurtMarked = true;
                player.connection.send(new ClientboundSetEntityMotionPacket(player));
                // Each player gets at most one squall push per tick, from the first squall cell in
                // range.
                break;
            }
        }
    }

    /**
     * Built fresh per hit. getHolderOrThrow throws if the damage type key is not registered.
     */
    private static DamageSource source(ServerLevel level, ResourceKey<DamageType> type, Entity cause) {
        return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(type), cause);
    }
}
