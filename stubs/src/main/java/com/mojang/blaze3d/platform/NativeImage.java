// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.NativeImage.
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

public final class NativeImage implements AutoCloseable {
    public NativeImage(NativeImage.Format format, int width, int height, boolean useStb) {
    }
    public NativeImage(int width, int height, boolean useStb) {
    }
    public static NativeImage read(InputStream in) throws IOException { return null; }
    public void setPixelRGBA(int x, int y, int abgr) {}
    public int getPixelRGBA(int x, int y) { return 0; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public void close() {}
    public void writeToFile(Path file) throws IOException {}
    public void downloadTexture(int level, boolean clearAlpha) {}
    public void flipY() {}

    public enum Format {
        RGBA;
    }
}
