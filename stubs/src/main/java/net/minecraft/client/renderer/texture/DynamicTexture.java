// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.DynamicTexture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.server.packs.resources.ResourceManager;
import org.lwjgl.opengl.GL33;

/** A texture made from an image the game owns and re-uploads after changing it. */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    /** Takes ownership of {@code pixels}, sizes the texture to it and uploads it. */
    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        bind();
        GL33.glTexImage2D(GL33.GL_TEXTURE_2D, 0, GL33.GL_RGBA, pixels.getWidth(), pixels.getHeight(), 0, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, null);
        upload();
    }

    @Override
    public void load(ResourceManager resourceManager) {}

    public void upload() {
        if (pixels == null) return;
        bind();
        pixels.upload(0, 0, 0, false);
        standin.game.Frame.uploads.merge(getId(), 1, Integer::sum);
    }

    public NativeImage getPixels() { return pixels; }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            releaseId();
            pixels = null;
        }
    }
}
