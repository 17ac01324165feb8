// Stand-in for Sodium's mixin that gives LevelRenderer its CloudRenderer and draws the clouds through it.
package net.caffeinemc.mods.sodium.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import net.caffeinemc.mods.sodium.client.render.immediate.CloudRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelRenderer.class, remap = false)
public abstract class LevelRendererMixin {
    /**
     * Sodium creates this lazily from the resource manager; here it is built eagerly, with no
     * texture.
     */
    private final CloudRenderer cloudRenderer = new CloudRenderer();

    @Inject(method = "renderClouds", at = @At("HEAD"), cancellable = true, remap = false)
    private void sodium$renderClouds(PoseStack poseStack, Matrix4f modelView, Matrix4f projection, float partialTick,
            double camX, double camY, double camZ, CallbackInfo ci) {
        this.cloudRenderer.render(poseStack, modelView, projection, partialTick, camX, camY, camZ);
        ci.cancel();
    }
}
