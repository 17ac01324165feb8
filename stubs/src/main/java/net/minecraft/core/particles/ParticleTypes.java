// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleTypes.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Only these twelve types are registered; vanilla registers many more, so any other particle id
 * looks up as null here.
 */
public class ParticleTypes {
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager");
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType FIREWORK = register("firework");
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit");
    public static final SimpleParticleType GLOW = register("glow");
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke");
    public static final SimpleParticleType CRIT = register("crit");
    public static final SimpleParticleType RAIN = register("rain");
    public static final SimpleParticleType CLOUD = register("cloud");
    public static final SimpleParticleType SNOWFLAKE = register("snowflake");
    public static final SimpleParticleType ITEM_SNOWBALL = register("item_snowball");
    public static final ParticleType<BlockParticleOption> BLOCK = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "block", new ParticleType<BlockParticleOption>() {});

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType());
    }
}
