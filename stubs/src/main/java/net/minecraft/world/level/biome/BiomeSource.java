// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.BiomeSource.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/** Where biomes are, in quart (4-block) coordinates; the game's world type supplies the layout. */
public abstract class BiomeSource {
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
