// Stand-in for Minecraft 1.21.1's com.mojang.math.Axis.
package com.mojang.math;

import org.joml.Quaternionf;

public interface Axis {
    static final Axis XP = null;
    static final Axis YP = null;
    static final Axis ZP = null;
    Quaternionf rotation(float radians);
    default Quaternionf rotationDegrees(float degrees) { return null; }
}
