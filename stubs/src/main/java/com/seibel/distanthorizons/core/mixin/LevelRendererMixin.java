// Stand-in for Distant Horizons' mixin into LevelRenderer: DH starts with the first frame, then draws its
// LODs each frame into its own depth texture.
package com.seibel.distanthorizons.core.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.core.util.RenderUtil;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL33;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelRenderer.class, remap = false)
public abstract class LevelRendererMixin {
    @Inject(method = "renderLevel", at = @At("HEAD"), remap = false)
    private void distanthorizons$renderLods(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera,
            GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f frustumMatrix, Matrix4f projectionMatrix,
            CallbackInfo ci) {
        if (DhApi.Delayed.configs == null) {
            DhApi.Delayed.configs = DhApi.Configs.load(Minecraft.getInstance().gameDirectory.toPath()
                    .resolve("config").resolve("DistantHorizons.toml"));
        }
        Integer chunks = DhApi.Delayed.configs.graphics().chunkRenderDistance().getValue();
        // DH's projection: the camera's near plane out to its render distance.
        RenderUtil.nearClipPlane = projectionMatrix.perspectiveNear();
        RenderUtil.farClipPlane = chunks == null ? 0 : chunks * 16;
        // Only allocates a window-sized RGBA texture once and never draws into it, whereas real
        // Distant Horizons renders its LODs every frame.
        if (DhApi.Delayed.renderProxy.depthTextureId == 0) {
            RenderTarget window = Minecraft.getInstance().getMainRenderTarget();
            int bound = GL33.glGetInteger(GL33.GL_TEXTURE_BINDING_2D);
            int depth = GL33.glGenTextures();
            GL33.glBindTexture(GL33.GL_TEXTURE_2D, depth);
            GL33.glTexImage2D(GL33.GL_TEXTURE_2D, 0, GL33.GL_RGBA, window.width, window.height, 0, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, null);
            GL33.glBindTexture(GL33.GL_TEXTURE_2D, bound);
            DhApi.Delayed.renderProxy.depthTextureId = depth;
        }
    }
}
