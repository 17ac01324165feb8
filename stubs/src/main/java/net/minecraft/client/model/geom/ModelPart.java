// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.ModelPart.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ModelPart {
    public float xRot;
    public float zRot;
    public ModelPart getChild(String name) { return null; }
    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay) {}
    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {}
}
