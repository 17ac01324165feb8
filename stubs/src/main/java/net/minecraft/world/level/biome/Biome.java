// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.Biome.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public final class Biome {
    public boolean hasPrecipitation() { return false; }
    public float getBaseTemperature() { return 0f; }
    public Biome.Precipitation getPrecipitationAt(BlockPos pos) { return null; }

    public enum Precipitation {
        NONE, RAIN, SNOW;
    }
}
