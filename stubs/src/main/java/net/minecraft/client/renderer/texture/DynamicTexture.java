// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.DynamicTexture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture {
    public DynamicTexture(NativeImage image) {
    }
    public void upload() {}
    public void setFilter(boolean blur, boolean mipmap) {}
    public int getId() { return 0; }
    public void close() {}
}
