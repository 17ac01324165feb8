// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.AreaEffectCloud.
package net.minecraft.world.entity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    public AreaEffectCloud(Level level, double x, double y, double z) {
    }
    public void setRadius(float radius) {}
    public float getRadius() { return 0f; }
    public void setDuration(int duration) {}
    public int getDuration() { return 0; }
    public void setWaitTime(int waitTime) {}
    public void setRadiusOnUse(float radiusOnUse) {}
    public void setRadiusPerTick(float radiusPerTick) {}
    public void setParticle(ParticleOptions particle) {}
    public void setOwner(LivingEntity owner) {}
    public void addEffect(MobEffectInstance effect) {}
}
