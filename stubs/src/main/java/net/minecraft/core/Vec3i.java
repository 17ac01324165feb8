// Stand-in for Minecraft 1.21.1's net.minecraft.core.Vec3i.
package net.minecraft.core;

/** Integer triple with value equality (BlockPos is used as a map key). */
public class Vec3i {
    private int x;
    private int y;
    private int z;
    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    protected Vec3i setX(int x) { this.x = x; return this; }
    protected Vec3i setY(int y) { this.y = y; return this; }
    protected Vec3i setZ(int z) { this.z = z; return this; }
    /**
     * Unlike Minecraft's Vec3i, this stub does not implement Comparable, so it has no compareTo
     * ordering by y, then z, then x.
     */
    @Override public boolean equals(Object o) {
        return this == o || o instanceof Vec3i v && x == v.getX() && y == v.getY() && z == v.getZ();
    }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
