// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An entity with health, hands, effects and a brain. Each tick runs its effects (server side) and,
 * unless it is dead, {@link #travel}; a dead one is removed 20 ticks after dying, as in the real game.
 */
public abstract class LivingEntity extends Entity {
    private static final Logger LOGGER = LoggerFactory.getLogger("LivingEntity");
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Brain<?> brain = new Brain<>();
    private float health;
    private float lastHurt;
    public int invulnerableTime;
    public int hurtTime;
    public int deathTime;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    // --- Hands ---
    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public void swing(InteractionHand hand) {}
    public Brain<?> getBrain() { return brain; }

    /** Drops a stack at the entity's feet as an item entity (server side); null for an empty stack. */
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level().isClientSide) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    // --- Health ---
    /** The real game's max-health attribute default; entities with another value override it. */
    public float getMaxHealth() { return 20.0F; }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    /**
     * Takes damage, with the real cool-down: for 10 ticks after a hit, only the part of a bigger hit
     * above the last one lands. Dies at zero health.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isDeadOrDying() || amount <= 0.0F) return false;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            setHealth(health - (amount - lastHurt));
        } else {
            setHealth(health - amount);
            invulnerableTime = 20;
            hurtTime = 10;
        }
        lastHurt = amount;
        LOGGER.info("{} hurt by {} for {}, health {}", this, source, amount, health);
        if (isDeadOrDying()) die(source);
        return true;
    }

    @Override
    public void kill() {
        if (isDeadOrDying() || isRemoved()) return;
        setHealth(0.0F);
        die(null);
    }

    /** Death (source null for /kill): drops the equipment; the body goes 20 ticks later. */
    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        LOGGER.debug("{} died ({})", this, source);
        if (!level().isClientSide) dropEquipment();
    }

    protected void dropEquipment() {}

    // --- Effects ---
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.getEffect().value());
        if (old == null) {
            activeEffects.put(effect.getEffect().value(), effect);
            return true;
        }
        return old.update(effect);
    }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect.value()) != null; }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    // --- Ticking ---
    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (!level().isClientSide) {
            for (MobEffectInstance effect : List.copyOf(activeEffects.values())) {
                if (!effect.tick(this)) activeEffects.remove(effect.getEffect().value());
            }
        }
        if (isDeadOrDying()) {
            if (++deathTime >= 20) remove(RemovalReason.KILLED);
        } else {
            travel();
        }
    }

    /** One tick of movement: the move, then gravity and the real drag (0.98 up and down, 0.91 sideways, 0.546 on the ground). */
    protected void travel() {
        move(getDeltaMovement());
        double friction = onGround() ? 0.546 : 0.91;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x * friction, (motion.y - getGravity()) * 0.98, motion.z * friction);
    }

    @Override protected double getDefaultGravity() { return 0.08; }
}
