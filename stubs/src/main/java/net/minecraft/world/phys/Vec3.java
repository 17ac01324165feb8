// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.Vec3.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public double x;
    public double y;
    public double z;
    public Vec3(double x, double y, double z) {
    }
    public static Vec3 atBottomCenterOf(Vec3i pos) { return null; }
    public Vec3 add(double x, double y, double z) { return null; }
    public Vec3 add(Vec3 other) { return null; }
    public Vec3 subtract(Vec3 other) { return null; }
    public Vec3 scale(double factor) { return null; }
    public Vec3 normalize() { return null; }
    public double length() { return 0d; }
    public double lengthSqr() { return 0d; }
    public double distanceTo(Vec3 other) { return 0d; }
}
