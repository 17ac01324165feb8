// Stand-in for Minecraft 1.21.1's net.minecraft.core.Direction.
package net.minecraft.core;

import java.util.Locale;
import net.minecraft.util.Mth;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y), UP(0, 1, 0, Axis.Y), NORTH(0, 0, -1, Axis.Z), SOUTH(0, 0, 1, Axis.Z), WEST(-1, 0, 0, Axis.X), EAST(1, 0, 0, Axis.X);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final Vec3i normal;
    private final Axis axis;
    Direction(int x, int y, int z, Axis axis) {
        this.normal = new Vec3i(x, y, z);
        this.axis = axis;
    }
    public Vec3i getNormal() { return normal; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public Axis getAxis() { return axis; }
    public Direction getOpposite() { return values()[ordinal() ^ 1]; }
    /** The horizontal direction an entity with this yaw faces (Entity.getDirection). */
    public static Direction fromYRot(double yRot) { return BY_2D[Mth.floor(yRot / 90.0 + 0.5) & 3]; }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String toString() { return getName(); }

    /**
     * Axis prints as "X", "Y" or "Z" here, by the enum's default toString, unlike Minecraft's
     * Axis, whose toString gives "x", "y" or "z".
     */
    public enum Axis {
        X, Y, Z;
    }
}
