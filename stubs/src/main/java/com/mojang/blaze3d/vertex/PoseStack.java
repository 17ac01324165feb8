// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.PoseStack.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of poses: the position matrix and the normal matrix. */
public class PoseStack {
    private final Deque<PoseStack.Pose> poseStack = new ArrayDeque<>();

    public PoseStack() { poseStack.addLast(new PoseStack.Pose(new Matrix4f(), new Matrix3f())); }

    public void pushPose() {
        PoseStack.Pose last = last();
        poseStack.addLast(new PoseStack.Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    public void popPose() { poseStack.removeLast(); }
    public PoseStack.Pose last() { return poseStack.getLast(); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }
    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void mulPose(Quaternionf q) {
        last().pose.rotate(q);
        last().normal.rotate(q);
    }

    public void mulPose(Matrix4f matrix) { last().pose.mul(matrix); }

    public void scale(float x, float y, float z) {
        // Unlike the game, which leaves the normal matrix unscaled for a uniform scale and only
        // flips signs, this stub always scales by the reciprocals, so a uniform 2 halves the
        // normals.
        last().pose.scale(x, y, z);
        // The inverse transpose of a scale; normals are normalised where they are used.
        last().normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
    }
}
