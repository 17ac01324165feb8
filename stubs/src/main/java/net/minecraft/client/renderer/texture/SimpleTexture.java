// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.SimpleTexture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.lwjgl.opengl.GL33;

/** A texture read from the resource pack stack. */
public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) { this.location = location; }

    @Override
    public void load(ResourceManager resourceManager) throws IOException {
        Resource resource = resourceManager.getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
        // Ignores the texture's metadata file for blur and clamp, which the game applies when
        // uploading.
        try (InputStream in = resource.open(); NativeImage image = NativeImage.read(in)) {
            bind();
            GL33.glTexImage2D(GL33.GL_TEXTURE_2D, 0, GL33.GL_RGBA, image.getWidth(), image.getHeight(), 0, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, null);
            image.upload(0, 0, 0, false);
        }
    }
}
