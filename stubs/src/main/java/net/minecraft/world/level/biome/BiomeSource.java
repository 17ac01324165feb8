// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.BiomeSource.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) { return null; }
}
