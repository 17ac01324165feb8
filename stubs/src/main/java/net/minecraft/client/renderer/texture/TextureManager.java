// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.TextureManager.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The textures by location. Registering over a location closes the texture it held, as in the game. */
public class TextureManager implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger("TextureManager");
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

    public void register(ResourceLocation path, AbstractTexture texture) {
        // On a failed load the game stores its missing texture for I/O errors and crashes on
        // others; this stub logs either and keeps the failed texture.
        try {
            texture.load(resourceManager);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Failed to load texture: {}", path, e);
        }
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) safeClose(path, old);
    }

    /** The texture at {@code path}; one not yet known is read from the resource packs. */
    public AbstractTexture getTexture(ResourceLocation path) {
        AbstractTexture texture = byPath.get(path);
        if (texture == null) register(path, texture = new SimpleTexture(path));
        return texture;
    }

    public AbstractTexture getTexture(ResourceLocation path, AbstractTexture defaultTexture) { return byPath.getOrDefault(path, defaultTexture); }

    public void release(ResourceLocation path) {
        AbstractTexture texture = byPath.remove(path);
        if (texture != null) safeClose(path, texture);
    }

    private static void safeClose(ResourceLocation path, AbstractTexture texture) {
        try {
            texture.close();
        } catch (Exception e) {
            LOGGER.warn("Failed to close texture {}", path, e);
        }
        texture.releaseId();
    }

    @Override
    public void close() {
        byPath.forEach(TextureManager::safeClose);
        byPath.clear();
    }
}
