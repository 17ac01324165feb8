// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.VoxelShape.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A shape as its bounding box in block-local coordinates (made by {@link Shapes}); empty has none. */
public abstract class VoxelShape {
    private final AABB bounds;
    VoxelShape(AABB bounds) {
        this.bounds = bounds;
    }
    public boolean isEmpty() { return bounds == null; }
    public AABB bounds() {
        if (bounds == null) throw new UnsupportedOperationException("No bounds for empty shape.");
        return bounds;
    }
}
