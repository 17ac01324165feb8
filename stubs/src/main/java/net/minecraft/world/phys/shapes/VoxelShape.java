// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.VoxelShape.
package net.minecraft.world.phys.shapes;

public abstract class VoxelShape {
    public boolean isEmpty() { return false; }
}
