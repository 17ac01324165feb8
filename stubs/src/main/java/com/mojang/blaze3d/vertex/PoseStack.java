// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.PoseStack.
package com.mojang.blaze3d.vertex;

import org.joml.Quaternionf;

public class PoseStack {
    public void pushPose() {}
    public void popPose() {}
    public void translate(float x, float y, float z) {}
    public void translate(double x, double y, double z) {}
    public void mulPose(Quaternionf q) {}
    public void scale(float x, float y, float z) {}
}
