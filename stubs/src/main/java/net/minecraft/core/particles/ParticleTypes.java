// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleTypes.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType HAPPY_VILLAGER = null;
    public static final SimpleParticleType END_ROD = null;
    public static final SimpleParticleType FIREWORK = null;
    public static final SimpleParticleType ENCHANTED_HIT = null;
    public static final SimpleParticleType GLOW = null;
    public static final SimpleParticleType LARGE_SMOKE = null;
    public static final SimpleParticleType CRIT = null;
    public static final SimpleParticleType RAIN = null;
    public static final SimpleParticleType CLOUD = null;
    public static final SimpleParticleType SNOWFLAKE = null;
    public static final SimpleParticleType ITEM_SNOWBALL = null;
    public static final ParticleType<BlockParticleOption> BLOCK = null;
}
