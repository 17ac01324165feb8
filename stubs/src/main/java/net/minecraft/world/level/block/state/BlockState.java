// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    public Block getBlock() { return null; }
    public boolean hasProperty(Property<?> property) { return false; }
    public <T extends Comparable<T>> T getValue(Property<T> property) { return null; }
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) { return null; }
    public boolean isAir() { return false; }
    public boolean is(Block block) { return false; }
    public boolean is(TagKey<Block> tag) { return false; }
    public boolean blocksMotion() { return false; }
    public int getAnalogOutputSignal(Level level, BlockPos pos) { return 0; }
    public MenuProvider getMenuProvider(Level level, BlockPos pos) { return null; }
}
