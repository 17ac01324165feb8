// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.FarmBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class FarmBlock extends Block {
    public static final IntegerProperty MOISTURE = null;
}
