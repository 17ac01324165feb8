// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.AABB.
package net.minecraft.world.phys;

public class AABB {
    public AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    }
    public AABB inflate(double amount) { return null; }
    public AABB move(double x, double y, double z) { return null; }
}
