package dev.weatherupdate.content;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The thrown Lightning-in-a-Bottle projectile. On impact it either <i>strikes</i> a vanilla lightning
 * bolt at the hit spot or <i>fizzles</i> (smoke + crit puff + extinguishing hiss) — a coin flip per
 * throw. The lingering variant always drops a small cloud that shocks anything standing in it; it
 * never rolls for a fizzle.
 */
public class ThrownLightningBottle extends ThrowableItemProjectile {
    /** Lingering flag — persistent shocking cloud instead of a strike. Never fizzles. */
    private boolean lingering;

    public ThrownLightningBottle(EntityType<? extends ThrownLightningBottle> type, Level level) {
        super(type, level);
    }

    /**
     * THROWN_TYPE must be assigned before a player-thrown bottle is created.
     */
    public ThrownLightningBottle(Level level, LivingEntity thrower) {
        super(LightningBottles.THROWN_TYPE, thrower, level);
    }

    @Override
    protected Item getDefaultItem() {
        // Falls back to the vanilla splash potion so the projectile still has an item while SPLASH
        // is unassigned.
        return LightningBottles.SPLASH != null ? LightningBottles.SPLASH : Items.SPLASH_POTION;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.06;
    }

    /** Switch to the lingering (persistent shocking cloud) behaviour. */
    public void setLingering(boolean lingering) {
        this.lingering = lingering;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Lingering", lingering);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        lingering = tag.getBoolean("Lingering");
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // The client copy does nothing here. The bolt, fizzle, cloud and discard all happen on the
        // server.
        if (level().isClientSide) return;
        ServerLevel server = (ServerLevel) level();
        Vec3 at = result.getLocation();
        if (lingering) {
            // Spawn a shocking lingering cloud — it damages only those that stay in it.
            // Cloud-only, so no fizzle roll for the lingering variant.
            spawnCloud(server, at);
        } else if (random.nextFloat() < LightningBottles.FIZZLE_CHANCE) {
            // A miss this time: smoke, sparks, a hiss, and no bolt.
            LightningBottles.fizzle(server, at);
        } else {
            LightningBottles.strike(server, at);
        }
        // The landing game event fires for all three outcomes, before the projectile is removed.
        level().gameEvent(GameEvent.PROJECTILE_LAND, at, GameEvent.Context.of(this, null));
        // Removing the projectile keeps a single throw from acting twice.
        this.discard();
    }

    /** Lingering cloud carrying {@link ShockedEffect} — a small shocking zone that shrinks away. */
    private void spawnCloud(ServerLevel level, Vec3 at) {
        // With no registered effect there is no cloud and no sound, but the bottle is still
        // discarded.
        if (ShockedEffect.INSTANCE == null) return;
        AreaEffectCloud cloud = new AreaEffectCloud(level, at.x, at.y, at.z);
        // The cloud takes the thrower as its owner only when that thrower is a living entity.
        if (getOwner() instanceof LivingEntity owner) cloud.setOwner(owner);
        cloud.setRadius(3.0F);
        // Every time the cloud applies its effect, the radius shrinks by 0.5. From 3.0 that allows
        // at most six applications.
        cloud.setRadiusOnUse(-0.5F);
        // The cloud waits 10 ticks before it starts applying its effect.
        cloud.setWaitTime(10);
        cloud.setDuration(280);
        // Reads the radius and duration set above, so it must stay after them. -3.0 / 280 ≈
        // -0.0107 per tick, which brings the radius to zero as the duration ends.
        cloud.setRadiusPerTick(-cloud.getRadius() / cloud.getDuration());
        // Each application gives 60 ticks of Shocked at amplifier 0. That is one zap of 1.0 damage
        // every 10 ticks, about six zaps in all.
        cloud.addEffect(new MobEffectInstance(ShockedEffect.INSTANCE, 60, 0));
        cloud.setParticle(ParticleTypes.END_ROD);
        level.addFreshEntity(cloud);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.NEUTRAL, 0.7f, 1.7f);
    }
}
