// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    protected RandomSource random;
    public int tickCount;
    public boolean hasImpulse;
    public boolean hurtMarked;
    public Level level() { return null; }
    public double getX() { return 0d; }
    public double getY() { return 0d; }
    public double getZ() { return 0d; }
    public final int getBlockX() { return 0; }
    public final int getBlockY() { return 0; }
    public final int getBlockZ() { return 0; }
    public final Vec3 position() { return null; }
    public BlockPos blockPosition() { return null; }
    public ChunkPos chunkPosition() { return null; }
    public Vec3 getDeltaMovement() { return null; }
    public void setDeltaMovement(Vec3 motion) {}
    public void setDeltaMovement(double x, double y, double z) {}
    public void setNoGravity(boolean noGravity) {}
    public void setPos(double x, double y, double z) {}
    public void moveTo(double x, double y, double z) {}
    public double distanceToSqr(double x, double y, double z) { return 0d; }
    public double distanceToSqr(Entity other) { return 0d; }
    public float distanceTo(Entity other) { return 0f; }
    public void push(double x, double y, double z) {}
    public boolean hurt(DamageSource source, float amount) { return false; }
    public DamageSources damageSources() { return null; }
    public RandomSource getRandom() { return null; }
    public final float getBbHeight() { return 0f; }
    public final AABB getBoundingBox() { return null; }
    public UUID getUUID() { return null; }
    public boolean isAlive() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isPassenger() { return false; }
    public boolean onGround() { return false; }
    public void resetFallDistance() {}
    public EntityType<?> getType() { return null; }
    public void discard() {}
    public float getYRot() { return 0f; }
    public float getXRot() { return 0f; }
    public boolean hasPermissions(int level) { return false; }
    protected double getDefaultGravity() { return 0d; }
}
