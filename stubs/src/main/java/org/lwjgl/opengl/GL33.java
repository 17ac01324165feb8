// Stand-in for LWJGL 3's org.lwjgl.opengl.GL33 (with the GL11-GL30 members it inherits that the game calls).
package org.lwjgl.opengl;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * There is no GL context without the game's window, so this is the device: names are handed out from
 * counters and the state a caller sets is kept and read back. Shaders compile and link; a texture keeps
 * its pixels (one int per texel, RGBA bytes as a little-endian int) so what is uploaded can be read back.
 */
public class GL33 {
    public static final int GL_TRIANGLES = 0x0004, GL_LESS = 0x0201, GL_CULL_FACE = 0x0B44, GL_DEPTH_TEST = 0x0B71,
            GL_DEPTH_WRITEMASK = 0x0B72, GL_DEPTH_FUNC = 0x0B74, GL_BLEND = 0x0BE2, GL_COLOR_WRITEMASK = 0x0C23, GL_TEXTURE_2D = 0x0DE1,
            GL_UNSIGNED_BYTE = 0x1401, GL_RGBA = 0x1908, GL_TEXTURE_BINDING_2D = 0x8069, GL_TEXTURE0 = 0x84C0,
            GL_ACTIVE_TEXTURE = 0x84E0, GL_VERTEX_ARRAY_BINDING = 0x85B5, GL_FRAGMENT_SHADER = 0x8B30,
            GL_VERTEX_SHADER = 0x8B31, GL_COMPILE_STATUS = 0x8B81, GL_LINK_STATUS = 0x8B82,
            GL_CURRENT_PROGRAM = 0x8B8D, GL_FRAMEBUFFER_BINDING = 0x8CA6, GL_TEXTURE_WIDTH = 0x1000, GL_TEXTURE_HEIGHT = 0x1001;

    private static final Pattern UNIFORM = Pattern.compile("uniform\\s+\\w+\\s+(\\w+)\\s*;");
    private static int nextName = 1;
    private static final Set<Integer> caps = new HashSet<>();
    private static int program, vertexArray, activeTexture = GL_TEXTURE0, depthFunc = GL_LESS;
    private static boolean depthMask = true;
    private static final boolean[] colorMask = {true, true, true, true};
    private static final Map<Integer, Integer> boundTextures = new HashMap<>();
    private static final Map<Integer, Texture> textures = new HashMap<>();
    private static final Map<Integer, String> shaders = new HashMap<>();
    private static final Map<Integer, Program> programs = new HashMap<>();

    private record Texture(int width, int height, int[] pixels) {}

    private static final class Program {
        final List<Integer> shaders = new ArrayList<>();
        final List<String> uniforms = new ArrayList<>();
        final Map<Integer, Number> values = new HashMap<>();
    }

    public static boolean glIsTexture(int texture) { return textures.containsKey(texture); }

    public static int glGetInteger(int pname) {
        return switch (pname) {
            case GL_CURRENT_PROGRAM -> program;
            case GL_VERTEX_ARRAY_BINDING -> vertexArray;
            case GL_TEXTURE_BINDING_2D -> boundTextures.getOrDefault(activeTexture, 0);
            case GL_ACTIVE_TEXTURE -> activeTexture;
            case GL_DEPTH_FUNC -> depthFunc;
            default -> 0; // GL_FRAMEBUFFER_BINDING: the window's own framebuffer
        };
    }

    public static boolean glGetBoolean(int pname) { return pname == GL_DEPTH_WRITEMASK ? depthMask : caps.contains(pname); }

    /** Reads the colour mask (GL_COLOR_WRITEMASK), one byte a channel, into {@code params}. */
    public static void glGetBooleanv(int pname, ByteBuffer params) {
        for (int i = 0; i < 4; i++) params.put(params.position() + i, (byte) (colorMask[i] ? 1 : 0));
    }

    public static void glEnable(int cap) { caps.add(cap); }
    public static void glDisable(int cap) { caps.remove(cap); }
    public static void glDepthFunc(int func) { depthFunc = func; }
    public static void glDepthMask(boolean flag) { depthMask = flag; }

    public static void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        colorMask[0] = red;
        colorMask[1] = green;
        colorMask[2] = blue;
        colorMask[3] = alpha;
    }

    public static void glUseProgram(int name) { program = name; }
    public static void glBindVertexArray(int array) { vertexArray = array; }
    public static int glGenVertexArrays() { return nextName++; }

    /** The last 64 draws, oldest first. */
    public static final List<Draw> draws = new ArrayList<>();

    /** A draw: the program, the texture on unit 0, and whether it wrote depth and colour. */
    public record Draw(int program, int texture0, boolean depthWrite, boolean colorWrite) {}

    public static void glDrawArrays(int mode, int first, int count) {
        if (draws.size() >= 64) draws.remove(0);
        draws.add(new Draw(program, boundTextures.getOrDefault(GL_TEXTURE0, 0), caps.contains(GL_DEPTH_TEST) && depthMask,
                colorMask[0] || colorMask[1] || colorMask[2] || colorMask[3]));
    }

    public static int glCreateShader(int type) {
        shaders.put(nextName, "");
        return nextName++;
    }

    public static void glShaderSource(int shader, CharSequence source) { shaders.put(shader, source.toString()); }
    public static void glCompileShader(int shader) {}
    public static int glGetShaderi(int shader, int pname) { return shaders.containsKey(shader) ? 1 : 0; }
    public static String glGetShaderInfoLog(int shader) { return ""; }
    public static void glDeleteShader(int shader) {}

    public static int glCreateProgram() {
        programs.put(nextName, new Program());
        return nextName++;
    }

    public static void glAttachShader(int program, int shader) { programs.get(program).shaders.add(shader); }

    /** Links: the program's uniforms are the ones its shaders declare, in order. */
    public static void glLinkProgram(int program) {
        Program p = programs.get(program);
        p.uniforms.clear();
        for (int shader : p.shaders) {
            Matcher m = UNIFORM.matcher(shaders.getOrDefault(shader, ""));
            while (m.find()) if (!p.uniforms.contains(m.group(1))) p.uniforms.add(m.group(1));
        }
    }

    public static int glGetProgrami(int program, int pname) { return programs.containsKey(program) ? 1 : 0; }
    public static String glGetProgramInfoLog(int program) { return ""; }
    public static void glDeleteProgram(int program) { programs.remove(program); }
    public static int glGetUniformLocation(int program, CharSequence name) { return programs.get(program).uniforms.indexOf(name.toString()); }
    public static void glUniform1i(int location, int value) { uniform(location, value); }
    public static void glUniform1f(int location, float value) { uniform(location, value); }

    private static void uniform(int location, Number value) {
        Program p = programs.get(program);
        if (p != null && location >= 0) p.values.put(location, value);
    }

    public static int glGenTextures() {
        textures.put(nextName, new Texture(0, 0, new int[0]));
        return nextName++;
    }

    public static void glDeleteTextures(int texture) {
        textures.remove(texture);
        boundTextures.values().removeIf(bound -> bound == texture);
    }

    public static void glActiveTexture(int texture) { activeTexture = texture; }
    public static void glBindTexture(int target, int texture) { boundTextures.put(activeTexture, texture); }

    /** Gives the bound texture storage of this size, filled from {@code pixels} or, when null, cleared. */
    public static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, int[] pixels) {
        int[] texels = new int[width * height];
        if (pixels != null) System.arraycopy(pixels, 0, texels, 0, texels.length);
        textures.put(bound(), new Texture(width, height, texels));
    }

    /** Writes a {@code width} x {@code height} block of {@code pixels} into the bound texture at (x, y). */
    public static void glTexSubImage2D(int target, int level, int x, int y, int width, int height, int format, int type, int[] pixels) {
        Texture t = textures.get(bound());
        for (int row = 0; row < height; row++) System.arraycopy(pixels, row * width, t.pixels, (y + row) * t.width + x, width);
    }

    /** The bound texture's width or height. */
    public static int glGetTexLevelParameteri(int target, int level, int pname) {
        Texture t = textures.get(bound());
        return pname == GL_TEXTURE_WIDTH ? t.width : pname == GL_TEXTURE_HEIGHT ? t.height : 0;
    }

    /** Reads the bound texture's pixels into {@code pixels}, as many as both hold. */
    public static void glGetTexImage(int target, int level, int format, int type, int[] pixels) {
        int[] texels = textures.get(bound()).pixels;
        System.arraycopy(texels, 0, pixels, 0, Math.min(texels.length, pixels.length));
    }

    private static int bound() {
        int texture = boundTextures.getOrDefault(activeTexture, 0);
        if (!textures.containsKey(texture)) throw new IllegalStateException("No texture bound on unit " + (activeTexture - GL_TEXTURE0));
        return texture;
    }
}
