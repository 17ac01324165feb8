// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.ContainerLevelAccess.
package net.minecraft.world.inventory;

import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Where a block menu was opened: runs an action with that level and position (none for NULL). */
public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {};

    static ContainerLevelAccess create(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override
            public void execute(BiConsumer<Level, BlockPos> action) { action.accept(level, pos); }
        };
    }
    default void execute(BiConsumer<Level, BlockPos> action) {}
}
