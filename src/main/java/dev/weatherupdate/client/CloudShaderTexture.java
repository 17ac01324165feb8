package dev.weatherupdate.client;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

/**
 * The storm field, shaped for the cloud shader: one byte of coverage per layer, four layers packed into
 * one dynamic texture.
 */
public final class CloudShaderTexture {

    private final int size;

    private final int[] packed;

    private NativeImage image;

    private DynamicTexture texture;

    private boolean dirty;

    public CloudShaderTexture(int size) {
        this.size = size;
        // One int per texel, one byte per layer; layer 0 is the lowest byte.
        this.packed = new int[size * size];
    }

    /** Stamps one layer's coverage in; ignored unless the layer is 0 to 3 and the data fits the texture. */
    public void setLayer(int layer, byte[] density) {
        if (layer < 0 || layer > 3) return;
        if (density == null || density.length != packed.length) return;
        int shift = layer * 8;
        // Example: layer 1 gives shift 8 and keep 0xFFFF00FF, clearing only that byte.
        int keep = ~(0xFF << shift);
        for (int index = 0; index < packed.length; index++) {
            // & 0xFF stops a negative byte from sign-extending over the other layers.
            packed[index] = (packed[index] & keep) | ((density[index] & 0xFF) << shift);
        }
        dirty = true;
    }

    public void clearLayer(int layer) {
        if (layer < 0 || layer > 3) return;
        int keep = ~(0xFF << (layer * 8));
        for (int index = 0; index < packed.length; index++) packed[index] &= keep;
        dirty = true;
    }

    /**
     * Pushes the packed field to the GPU if anything changed. Render thread.
     */
    public void upload() {
        if (!dirty) return;
        // The image and texture are made lazily on the first upload that has changes, at the size
        // fixed at construction.
        if (image == null) {
            image = new NativeImage(NativeImage.Format.RGBA, size, size, false);
            texture = new DynamicTexture(image);
        }
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setPixelRGBA(x, y, packed[x + y * size]);
            }
        }
        texture.upload();
        // Bilinear filtering, for soft coverage edges.
        texture.setFilter(true, false);
        // Until the next setLayer or clearLayer, further uploads do nothing.
        dirty = false;
    }

    public int glId() {
        // 0 before the first upload or after close.
        return texture == null ? 0 : texture.getId();
    }

    /** Fraction of texels whose coverage in this layer is at least half. */
    public double coverageOf(int layer) {
        if (layer < 0 || layer > 3) return 0;
        int shift = layer * 8;
        int count = 0;
        // 0x80 is 128 of 255, the half mark.
        for (int value : packed) if (((value >>> shift) & 0xFF) >= 0x80) count++;
        return (double) count / packed.length;
    }

    public void close() {
        if (texture != null) {
            texture.close();
            texture = null;
            // After close, a new texture is made only if a later setLayer or clearLayer marks the
            // data dirty.
            image = null;
        }
    }
}
