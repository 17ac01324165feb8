// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.AreaEffectCloud.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

/**
 * A lingering cloud, ticking as the real one does: it waits, then every 5 ticks gives its effects to the
 * living entities within its radius (each again only after 20 ticks), shrinking by radiusOnUse per entity
 * and by radiusPerTick per tick; it ends after its duration or below a radius of 0.5. On the client it shows its particle.
 */
public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private ParticleOptions particle;
    private float radius;
    private int duration = 600;
    private int waitTime = 20;
    private int reapplicationDelay = 20;
    private float radiusOnUse;
    private float radiusPerTick;
    private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        setRadius(3.0F);
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    /**
     * Stores the radius as given and sizes the box from it; the real setter clamps the radius to
     * between 0 and 32 on the server.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        this.width = radius * 2.0F;
    }
    public float getRadius() { return radius; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getDuration() { return duration; }
    public void setWaitTime(int waitTime) { this.waitTime = waitTime; }
    public boolean isWaiting() { return tickCount < waitTime; }
    public void setRadiusOnUse(float radiusOnUse) { this.radiusOnUse = radiusOnUse; }
    public void setRadiusPerTick(float radiusPerTick) { this.radiusPerTick = radiusPerTick; }
    /**
     * The particle starts null here, and then nothing is shown; the real cloud starts with the
     * entity effect particle.
     */
    public void setParticle(ParticleOptions particle) { this.particle = particle; }
    public ParticleOptions getParticle() { return particle; }
    public void setOwner(LivingEntity owner) { this.owner = owner; }
    public LivingEntity getOwner() { return owner; }
    public void addEffect(MobEffectInstance effect) { effects.add(effect); }
    public List<MobEffectInstance> getEffects() { return effects; }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            showParticles();
            return;
        }
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        if (isWaiting()) return;
        if (radiusPerTick != 0.0F && !grow(radiusPerTick)) return;
        if (tickCount % 5 != 0) return;
        victims.values().removeIf(until -> tickCount >= until);
        if (effects.isEmpty()) return;
        // Takes every living entity in the box and adds each effect as a copy; the real cloud also
        // skips entities not affected by potions and applies instantaneous effects at once.
        for (Entity entity : level().getEntities(this, getBoundingBox(), e -> e instanceof LivingEntity)) {
            double dx = entity.getX() - getX(), dz = entity.getZ() - getZ();
            if (victims.containsKey(entity) || dx * dx + dz * dz > radius * radius) continue;
            victims.put(entity, tickCount + reapplicationDelay);
            for (MobEffectInstance effect : effects) ((LivingEntity) entity).addEffect(new MobEffectInstance(effect));
            if (radiusOnUse != 0.0F && !grow(radiusOnUse)) return;
        }
    }

    private boolean grow(float by) {
        if (radius + by < 0.5F) {
            discard();
            return false;
        }
        setRadius(radius + by);
        return true;
    }

    private void showParticles() {
        boolean waiting = isWaiting();
        if (particle == null || waiting && random.nextFloat() < 0.5F) return;
        int count = waiting ? 2 : (int) Math.ceil(Math.PI * radius * radius);
        float spread = waiting ? 0.2F : radius;
        for (int i = 0; i < count; i++) {
            double angle = random.nextFloat() * Math.PI * 2, distance = Math.sqrt(random.nextFloat()) * spread;
            level().addParticle(particle, getX() + Math.cos(angle) * distance, getY(), getZ() + Math.sin(angle) * distance,
                    (0.5 - random.nextDouble()) * 0.15, 0.01, (0.5 - random.nextDouble()) * 0.15);
        }
    }
}
