// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel.
package net.minecraft;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.dimension.DimensionType;

/** The game's client levels are of this class. */
public class class_638 extends ClientLevel {
    public class_638(ResourceKey<Level> dimension, DimensionType dimensionType, BiomeSource biomeSource) {
        super(dimension, dimensionType, biomeSource);
    }

    /** {@code getGameTime()}. */
    public long method_8510() {
        return getGameTime();
    }
}
