// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.LevelRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import org.joml.Matrix4f;

public class LevelRenderer {
    public void renderLevel(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {}
    public void renderClouds(PoseStack poseStack, Matrix4f frustum, Matrix4f projection, float partialTick, double camX, double camY, double camZ) {}
    private Object buildClouds() { return null; }
}
