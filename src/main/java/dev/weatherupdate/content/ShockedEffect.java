package dev.weatherupdate.content;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * Amplifier-aware "shock" debuff. Each {@link #applyEffectTick} zaps its target — a lightning-bolt
 * hurt, a shove in a random direction, a crit spark puff, and a guardian-attack crack.
 *
 * <ul>
 *   <li><i>Cadence</i>: a tick fires every {@code max(2, 10 >> amplifier)} duration ticks.</li>
 *   <li><i>Damage</i>: {@code JOLT_DAMAGE * (amplifier + 1)}.</li>
 *   <li><i>Horizontal push</i>: {@code SHOVE * (1.0 + amplifier * 0.35)} along a random horizontal
 *       direction, plus a fixed {@code LIFT}.</li>
 * </ul>
 */
public class ShockedEffect extends MobEffect {
    /** Base ticks between successive zaps at amplifier 0. */
    private static final int JOLT_INTERVAL = 10;

    /** Base lightning-bolt damage per zap, multiplied by {@code (amplifier + 1)}. */
    private static final float JOLT_DAMAGE = 1.0f;

    /** Horizontal shove at amplifier 0. */
    private static final double SHOVE = 0.24;

    /** Upward pop applied with every zap. */
    private static final double LIFT = 0.18;

    /** The registered effect holder; assigned during registration. */
    public static Holder<MobEffect> INSTANCE;

    public ShockedEffect() {
        super(MobEffectCategory.HARMFUL, 0x9BD7FF);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // amplifier 0 gives 10, 1 gives 5 and 2 gives 2. From 3 on, 10 >> amp drops below 2, so
        // the floor holds the interval at 2.
        int interval = Math.max(2, JOLT_INTERVAL >> amplifier);
        // duration counts down, so a zap fires whenever the remaining ticks are a multiple of the
        // interval.
        return duration % interval == 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // On the client nothing happens and the effect stays active. Damage, push, particles and
        // sound are server-side.
        if (entity.level().isClientSide) return true;
        ServerLevel level = (ServerLevel) entity.level();

        // amplifier 0 deals 1.0 and amplifier 2 deals 3.0, typed as lightning-bolt damage.
        entity.hurt(entity.damageSources().source(DamageTypes.LIGHTNING_BOLT), JOLT_DAMAGE * (amplifier + 1));

        // Random horizontal direction for each jolt.
        double angle = entity.getRandom().nextDouble() * Math.PI * 2.0;
        // amplifier 0 gives 0.24 and amplifier 2 gives 0.24 * 1.7 = 0.408.
        double push = SHOVE * (1.0 + amplifier * 0.35);
        entity.push(Math.cos(angle) * push, LIFT, Math.sin(angle) * push);
        // Without hurtMarked the new velocity is not sent to the client, and a player would not
        // see the shove.
        entity.hurtMarked = true;

        level.sendParticles(
                ParticleTypes.CRIT,
                entity.getX(), entity.getY() + entity.getBbHeight() * 0.6, entity.getZ(),
                8, 0.3, 0.3, 0.3, 0.25);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.GUARDIAN_ATTACK, SoundSource.PLAYERS, 0.5f, 1.15f + entity.getRandom().nextFloat() * 0.25f);
        return true;
    }
}
