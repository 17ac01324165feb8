// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.SimpleParticleType.
package net.minecraft.core.particles;

/** A particle type with no options: it is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    protected SimpleParticleType() {
    }
    @Override public SimpleParticleType getType() { return this; }
}
