// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleType.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

public abstract class ParticleType<T extends ParticleOptions> {
    /**
     * Vanilla's constructor takes an override-limiter flag; this one takes none.
     */
    protected ParticleType() {
    }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(this)); }
}
