// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.world.level.block.Block.
package net.minecraft;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class class_2248 extends Block {
    public class_2248(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
