// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A thing in a level: its type, position, motion, rotation, box and removal. {@link #tick} is one game
 * tick; entities that move on their own call {@link #move} from it.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public boolean hasImpulse;
    public boolean hurtMarked;
    public float fallDistance;
    private final EntityType<?> type;
    private Level level;
    private final UUID uuid = UUID.randomUUID();
    private int id = ENTITY_COUNTER.incrementAndGet();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround, noGravity;
    protected float width, height;
    private RemovalReason removalReason;

    public enum RemovalReason { KILLED, DISCARDED }

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.width = type.getWidth();
        this.height = type.getHeight();
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    /** The level the entity is in from now on (a player changing dimension). */
    protected void setLevel(Level level) { this.level = level; }
    public UUID getUUID() { return uuid; }
    /** The number the network knows the entity by. */
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }

    // --- Position and rotation ---
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public final int getBlockX() { return Mth.floor(x); }
    public final int getBlockY() { return Mth.floor(y); }
    public final int getBlockZ() { return Mth.floor(z); }
    public final Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }
    public ChunkPos chunkPosition() { return new ChunkPos(getBlockX() >> 4, getBlockZ() >> 4); }
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    public void moveTo(double x, double y, double z) { setPos(x, y, z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    /** The horizontal direction the entity faces. */
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // --- Size ---
    public final float getBbWidth() { return width; }
    public final float getBbHeight() { return height; }
    /** The real default: eyes at 0.85 of the height. */
    public float getEyeHeight() { return height * 0.85F; }
    public final double getEyeY() { return y + getEyeHeight(); }
    /** The box of the entity's size around its feet. */
    public final AABB getBoundingBox() {
        double half = width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }

    // --- Motion ---
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return noGravity ? 0.0 : getDefaultGravity(); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void resetFallDistance() { fallDistance = 0.0F; }

    /**
     * Moves by {@code motion}, stopping short of motion-blocking blocks and unloaded chunks (checked at the feet,
     * a step at a time): a fall lands on top of the block (on the ground), a rise or a sideways move into one stops there.
     */
    public void move(Vec3 motion) {
        int steps = Math.max(1, (int) Math.ceil(motion.length() * 4));
        double sx = motion.x / steps, sy = motion.y / steps, sz = motion.z / steps;
        boolean blockedSideways = false, blockedVertically = false, landed = false;
        for (int i = 0; i < steps; i++) {
            if (sx != 0 || sz != 0) {
                if (solidAt(x + sx, y, z + sz)) { sx = sz = 0; blockedSideways = true; }
                else { x += sx; z += sz; }
            }
            if (sy < 0 && solidAt(x, y + sy, z)) { y = Math.floor(y + sy) + 1.0; sy = 0; blockedVertically = landed = true; }
            else if (sy > 0 && solidAt(x, y + sy + height, z)) { sy = 0; blockedVertically = true; }
            else y += sy;
        }
        onGround = landed || motion.y <= 0 && solidAt(x, y - 1.0E-3, z);
        if (onGround) fallDistance = 0.0F;
        else if (motion.y < 0) fallDistance -= (float) motion.y;
        if (blockedVertically) deltaMovement = new Vec3(deltaMovement.x, 0.0, deltaMovement.z);
        if (blockedSideways) deltaMovement = new Vec3(0.0, deltaMovement.y, 0.0);
    }

    /** A motion-blocking block, or the edge of the loaded world. */
    private boolean solidAt(double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        return !level.hasChunkAt(pos) || level.getBlockState(pos).blocksMotion();
    }

    // --- Life ---
    /** One game tick (the real base tick: the entity ages, and is gone once it falls 64 below the world). */
    public void tick() {
        tickCount++;
        if (y < level.getMinBuildHeight() - 64 && !(this instanceof Player)) discard();
    }
    public boolean isAlive() { return removalReason == null; }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    /** The /kill command: living entities die, others are removed. */
    public void kill() { remove(RemovalReason.KILLED); }
    public boolean hurt(DamageSource source, float amount) { return false; }
    public boolean isSpectator() { return false; }
    public boolean isPassenger() { return false; }
    public boolean hasPermissions(int level) { return false; }
    /** A player's right click on this entity. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + EntityType.getKey(type) + String.format(" %.2f, %.2f, %.2f]", x, y, z);
    }
}
