// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.ThrowableItemProjectile.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown item, flying as the real one: each tick it tests its path for a motion-blocking block (the
 * first one reached is hit, with {@link #onHit}), then moves, slows by 0.99 and falls by its gravity.
 * It does not hit entities.
 */
public abstract class ThrowableItemProjectile extends Entity implements ItemSupplier {
    private ItemStack item = ItemStack.EMPTY;
    private Entity owner;

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    /** Thrown by {@code owner}: starts at its eyes (0.1 lower). */
    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner, Level level) {
        this(type, level);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        this.owner = owner;
    }

    protected abstract Item getDefaultItem();
    public void setItem(ItemStack stack) { this.item = stack.copyWithCount(1); }
    @Override public ItemStack getItem() { return item.isEmpty() ? new ItemStack(getDefaultItem()) : item; }
    public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }
    @Override protected double getDefaultGravity() { return 0.03; }
    // The stand-in keeps no entity on disk: nothing saves or loads a projectile, so these add nothing.
    public void addAdditionalSaveData(CompoundTag tag) {}
    public void readAdditionalSaveData(CompoundTag tag) {}

    /** Sends it along (x, y, z) at {@code velocity}, spread by {@code inaccuracy} as the real throw is. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double length = Math.sqrt(x * x + y * y + z * z);
        double spread = 0.0172275 * inaccuracy;
        Vec3 motion = new Vec3(x / length + spread * (random.nextDouble() - random.nextDouble()),
                y / length + spread * (random.nextDouble() - random.nextDouble()),
                z / length + spread * (random.nextDouble() - random.nextDouble())).scale(velocity);
        setDeltaMovement(motion);
        setYRot((float) (Math.toDegrees(Math.atan2(motion.x, motion.z))));
        setXRot((float) (Math.toDegrees(Math.atan2(motion.y, Math.sqrt(motion.x * motion.x + motion.z * motion.z)))));
    }

    /** Throws it the way {@code shooter} looks, adding the shooter's own motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        double rx = Math.toRadians(xRot), ry = Math.toRadians(yRot);
        shoot(-Math.sin(ry) * Math.cos(rx), -Math.sin(Math.toRadians(xRot + zOffset)), Math.cos(ry) * Math.cos(rx), velocity, inaccuracy);
        Vec3 carried = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(carried.x, shooter.onGround() ? 0.0 : carried.y, carried.z));
    }

    /** Called when the flight reaches a block. */
    protected void onHit(HitResult result) {}

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position(), motion = getDeltaMovement();
        BlockHitResult hit = clip(from, from.add(motion));
        if (hit != null) {
            onHit(hit);
            if (isRemoved()) return;
        }
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        setDeltaMovement(motion.scale(0.99).add(0.0, -getGravity(), 0.0));
    }

    /** The first motion-blocking block on the segment, walked block by block. */
    private BlockHitResult clip(Vec3 from, Vec3 to) {
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tMaxX = boundary(from.x, x, dx), tMaxY = boundary(from.y, y, dy), tMaxZ = boundary(from.z, z, dz);
        double t = 0.0;
        Direction face = dy > 0 ? Direction.DOWN : Direction.UP;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            if (level().hasChunkAt(pos) && level().getBlockState(pos).blocksMotion()) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face, pos, false);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) { t = tMaxX; x += stepX; tMaxX += Math.abs(1.0 / dx); face = stepX > 0 ? Direction.WEST : Direction.EAST; }
            else if (tMaxY <= tMaxZ) { t = tMaxY; y += stepY; tMaxY += Math.abs(1.0 / dy); face = stepY > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tMaxZ; z += stepZ; tMaxZ += Math.abs(1.0 / dz); face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        return null;
    }

    /** The fraction of the segment at which it first leaves the block cell along one axis. */
    private static double boundary(double start, int cell, double delta) {
        if (delta == 0.0) return Double.POSITIVE_INFINITY;
        return ((delta > 0 ? cell + 1 : cell) - start) / delta;
    }
}
