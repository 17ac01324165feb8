// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.Biome.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/** A biome's climate: whether it has precipitation and its base temperature (below 0.15 it snows). */
public final class Biome {
    private final boolean hasPrecipitation;
    private final float baseTemperature;

    public Biome(boolean hasPrecipitation, float baseTemperature) {
        this.hasPrecipitation = hasPrecipitation;
        this.baseTemperature = baseTemperature;
    }

    public boolean hasPrecipitation() { return hasPrecipitation; }
    public float getBaseTemperature() { return baseTemperature; }

    public Biome.Precipitation getPrecipitationAt(BlockPos pos) {
        if (!hasPrecipitation) return Precipitation.NONE;
        return baseTemperature < 0.15F ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public enum Precipitation {
        NONE, RAIN, SNOW;
    }
}
