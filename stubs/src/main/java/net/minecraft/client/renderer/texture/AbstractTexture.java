// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.AbstractTexture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;
import java.io.IOException;
import net.minecraft.server.packs.resources.ResourceManager;

/** A GL texture; its name is made on first use. */
public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;
    protected boolean blur;
    protected boolean mipmap;

    /**
     * Only records the flags, whereas the game's also sets the bound texture's GL filter
     * parameters.
     */
    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public int getId() {
        if (id == -1) id = GlStateManager._genTexture();
        return id;
    }

    public void releaseId() {
        if (id != -1) {
            GlStateManager._deleteTexture(id);
            id = -1;
        }
    }

    public abstract void load(ResourceManager resourceManager) throws IOException;

    public void bind() { GlStateManager._bindTexture(getId()); }

    @Override
    public void close() {}
}
