// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.world.level.block.entity.BlockEntityType.
package net.minecraft;

import java.util.Set;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Takes the data-fixer type as Object, where the game's constructor takes a DataFixerUpper Type.
 */
public class class_2591<T extends BlockEntity> extends BlockEntityType<T> {
    public class_2591(BlockEntityType.BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Object dataType) {
        super(factory, validBlocks, dataType);
    }
}
