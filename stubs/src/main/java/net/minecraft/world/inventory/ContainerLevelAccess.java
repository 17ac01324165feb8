// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.ContainerLevelAccess.
package net.minecraft.world.inventory;

import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    default void execute(BiConsumer<Level, BlockPos> action) {}
}
