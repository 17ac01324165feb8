/*
 * Replaces the single renderClouds call in renderLevel with a multi-layer pass. It widens the
 * projection first and hands its two far planes to CloudDepthBridge before any clouds are drawn.
 * The layer selected through CloudLayers is what CloudHeightMixin reads to offset each pass's
 * height. A multi-layer pass is bracketed by beginLayer and endLayers. The separate head hook
 * calls SelfTest.sampleFrame once per renderLevel call.
 */
package dev.weatherupdate.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.weatherupdate.client.CloudDepthBridge;
import dev.weatherupdate.client.CloudFarPlane;
import dev.weatherupdate.client.CloudLayers;
import dev.weatherupdate.client.SelfTest;
import dev.weatherupdate.client.WeatherUpdateClient;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the cloud pass once per active layer instead of once, with a widened
 * projection so the clouds reach past the normal far plane. The head of
 * renderLevel also serves as a per-frame hook for the self test.
 *
 * With more than one layer, each layer is selected and drawn in the order
 * CloudLayers gives, and layer 0 is selected again afterwards.
 */
@Mixin(LevelRenderer.class)
public abstract class CloudLayerMixin {

    @Inject(method = "renderLevel", at = @At("HEAD"), require = 0)
    private void weatherupdate$sampleFrame(
            DeltaTracker deltaTracker,
            boolean renderBlockOutline,
            Camera camera,
            GameRenderer gameRenderer,
            LightTexture lightTexture,
            org.joml.Matrix4f frustumMatrix,
            org.joml.Matrix4f projectionMatrix,
            CallbackInfo ci) {
        // Runs before anything in renderLevel is drawn.
        SelfTest.sampleFrame();
    }

    @Redirect(
            method = "renderLevel",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/LevelRenderer;renderClouds"
                            + "(Lcom/mojang/blaze3d/vertex/PoseStack;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;FDDD)V"))
    private void weatherupdate$renderCloudLayers(
            LevelRenderer renderer,
            PoseStack poseStack,
            org.joml.Matrix4f frustum,
            org.joml.Matrix4f projection,
            float partialTick,
            double camX,
            double camY,
            double camZ) {
        // The client instance may be null; then one layer is drawn and every selectLayer call is
        // skipped.
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        int layers = client == null ? 1 : client.clouds().activeLayerCount();
        org.joml.Matrix4f cloudProjection = CloudFarPlane.widen(projection);
        double[] planes = CloudFarPlane.lastPlanes();
        // The depth bridge gets both planes once per frame, whatever the layer count.
        CloudDepthBridge.writeLodDepth(planes[0], planes[1]);
        // A count of zero or one takes this path. Only current(0) is set, with no beginLayer or
        // endLayers, and the widened projection is still used.
        if (layers <= 1) {
            CloudLayers.current(0);
            renderer.renderClouds(poseStack, frustum, cloudProjection, partialTick, camX, camY, camZ);
            return;
        }
        // The finally block makes endLayers run even if a renderClouds call throws, so the drawing
        // state does not outlive the loop.
        try {
            // Each index from drawOrder gets one pass. With 3 layers, three renderClouds calls are
            // made in the order CloudLayers returns.
            for (int i : CloudLayers.drawOrder(layers)) {
                CloudLayers.beginLayer(i);
                if (client != null) {
                    client.clouds().selectLayer(i);
                }
                // Every pass gets the same matrices and camera; only the selected layer differs
                // between them.
                renderer.renderClouds(poseStack, frustum, cloudProjection, partialTick, camX, camY, camZ);
            }
        } finally {
            CloudLayers.endLayers();
        }
        if (client != null) {
            // This sits outside the finally, so layer 0 is reselected only when every pass
            // finished normally.
            client.clouds().selectLayer(0);
        }
    }
}
