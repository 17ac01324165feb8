// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.server.level.ServerLevel.
package net.minecraft;

import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;

/** The game's server levels are of this class, and their players are {@link class_3222}s. */
public class class_3218 extends ServerLevel {
    public class_3218(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, ChunkGenerator generator, long seed) {
        super(server, dimension, dimensionType, generator, seed);
    }

    /** {@code players()}. */
    @SuppressWarnings("unchecked")
    public List<class_3222> method_18456() {
        return (List<class_3222>) (List<?>) players();
    }
}
