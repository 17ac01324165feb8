// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.NativeImage.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import org.lwjgl.opengl.GL33;
import standin.game.Frame;

/**
 * An RGBA image held as one int per pixel, the RGBA bytes read as a little-endian int: the ABGR ints
 * {@link #getPixelRGBA}/{@link #setPixelRGBA} take, as in the game.
 */
public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(NativeImage.Format format, int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public NativeImage(int width, int height, boolean useStb) { this(NativeImage.Format.RGBA, width, height, useStb); }

    /** Decodes a PNG into RGBA. */
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage png = ImageIO.read(in);
        if (png == null) throw new IOException("Could not load image: not a PNG");
        NativeImage image = new NativeImage(png.getWidth(), png.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) image.setPixelRGBA(x, y, swapRedBlue(png.getRGB(x, y)));
        }
        return image;
    }

    /** ARGB to ABGR and back. */
    private static int swapRedBlue(int color) { return color & 0xFF00FF00 | (color & 0xFF) << 16 | (color >> 16) & 0xFF; }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
        return x + y * width;
    }

    public void setPixelRGBA(int x, int y, int abgr) { pixels[index(x, y)] = abgr; }
    public int getPixelRGBA(int x, int y) { return pixels[index(x, y)]; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void close() { pixels = null; }

    /** Copies {@code other}'s pixels in, as far as both images reach. */
    public void copyFrom(NativeImage other) {
        other.index(0, 0);
        for (int y = 0; y < Math.min(height, other.height); y++) {
            System.arraycopy(other.pixels, y * other.width, pixels, index(0, y), Math.min(width, other.width));
        }
    }

    public void writeToFile(Path file) throws IOException {
        BufferedImage png = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) png.setRGB(x, y, swapRedBlue(getPixelRGBA(x, y)));
        }
        if (!ImageIO.write(png, "png", file.toFile())) throw new IOException("No PNG writer");
    }

    /** Uploads the image into the bound texture at (x, y). */
    public void upload(int level, int x, int y, boolean mipmap) {
        index(0, 0);
        GL33.glTexSubImage2D(GL33.GL_TEXTURE_2D, level, x, y, width, height, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, pixels);
    }

    /**
     * Reads the bound texture into the image, with full alpha when {@code clearAlpha}. The window's colour
     * texture holds the last frame, painted when it is read.
     */
    public void downloadTexture(int level, boolean clearAlpha) {
        index(0, 0);
        RenderTarget window = Minecraft.getInstance().getMainRenderTarget();
        if (GL33.glGetInteger(GL33.GL_TEXTURE_BINDING_2D) == window.getColorTextureId()) Frame.paint(window);
        GL33.glGetTexImage(GL33.GL_TEXTURE_2D, level, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, pixels);
        if (clearAlpha) for (int i = 0; i < pixels.length; i++) pixels[i] |= 0xFF000000;
    }

    public void flipY() {
        int[] row = new int[width];
        for (int y = 0; y < height / 2; y++) {
            int top = index(0, y), bottom = index(0, height - 1 - y);
            System.arraycopy(pixels, top, row, 0, width);
            System.arraycopy(pixels, bottom, pixels, top, width);
            System.arraycopy(row, 0, pixels, bottom, width);
        }
    }

    public enum Format {
        RGBA;
    }
}
