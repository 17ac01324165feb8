// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.RandomState.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

/**
 * Its sampler is built with no seed or noise settings, unlike vanilla's.
 */
public final class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    public Climate.Sampler sampler() { return sampler; }
}
