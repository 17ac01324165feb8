// Stand-in for the GPU drawing a frame into the window: each draw the renderer hands over (a cloud pass's
// mesh with the texture it samples, a batch of vertices) is kept for the frame, and painted into the
// window's colour texture when the frame is read: plain coloured triangles, a cloud pass's texels.
package standin.game;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL33;

public final class Frame {
    /**
     * A draw of the frame: vertices in quads (4 a face) through {@code transform} (projection times
     * model-view), sampling {@code texture} (0: vertex colour alone), with the fog in effect at the draw.
     * A cloud pass also keeps its deck's height and scroll as the renderer had them.
     */
    public record Draw(String type, BufferBuilder vertices, Matrix4f transform, int texture, float fogStart, float fogEnd,
                       float[] fogColor, float cloudHeight, double cloudScroll) {
        public int vertexCount() { return vertices.vertexCount(); }
    }

    /** What a frame's weather stage read: the rain and thunder levels, and the fog then in effect. */
    public record Sky(float rain, float thunder, float fogStart, float fogEnd, float[] fogColor) {}

    /** Every frame's sky, oldest first (the last 4096). */
    public static final Deque<Sky> skies = new ArrayDeque<>();
    /** The last frame's draws, in order. */
    public static final List<Draw> draws = new ArrayList<>();
    /** Uploads of pixels into each texture, by texture name. */
    public static final Map<Integer, Integer> uploads = new HashMap<>();
    /** The sky behind everything: the fog colour at the start of the frame. */
    private static float[] background = {0.0F, 0.0F, 0.0F, 1.0F};
    /** The frame's view: projection times the camera's rotation. */
    private static Matrix4f view = new Matrix4f();

    private Frame() {
    }

    /** A new frame, seen through {@code frameView}, in front of the fog colour set now. */
    public static void begin(Matrix4f frameView) {
        view = frameView;
        draws.clear();
        background = RenderSystem.getShaderFogColor().clone();
    }

    /** A cloud pass: its mesh through pose and projection, sampling the texture bound to sampler 0. */
    public static void cloudPass(BufferBuilder mesh, Matrix4f pose, Matrix4f projection, float height, double scroll) {
        add("clouds", mesh, new Matrix4f(projection).mul(pose), RenderSystem.getShaderTexture(0), height, scroll);
    }

    /** A batch of vertices in camera-relative world space, seen through the frame's view. */
    public static void batch(String type, BufferBuilder vertices) {
        add(type, vertices, view, 0, Float.NaN, 0.0);
    }

    private static void add(String type, BufferBuilder vertices, Matrix4f transform, int texture, float height, double scroll) {
        draws.add(new Draw(type, vertices, transform, texture, RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(),
                RenderSystem.getShaderFogColor().clone(), height, scroll));
    }

    /** The weather stage: the rain and thunder the frame shows, under the fog in effect. */
    public static void weather(float rain, float thunder) {
        if (skies.size() >= 4096) skies.removeFirst();
        skies.addLast(new Sky(rain, thunder, RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(), RenderSystem.getShaderFogColor().clone()));
    }

    // --- Painting ---

    /** Paints the last frame into the target's colour texture (rows bottom-up, as GL keeps them). */
    public static void paint(RenderTarget target) {
        int w = target.width, h = target.height;
        int[] pixels = new int[w * h];
        float[] depth = new float[w * h];
        java.util.Arrays.fill(pixels, abgr(background[0], background[1], background[2], 1.0F));
        for (Draw draw : draws) {
            int[] size = new int[2];
            int[] texels = draw.texture() == 0 ? null : texels(draw.texture(), size);
            BufferBuilder v = draw.vertices();
            for (int q = 0; q + 3 < v.vertexCount(); q += 4) {
                Vector4f[] quad = new Vector4f[4];
                float[][] uv = new float[4][];
                for (int i = 0; i < 4; i++) {
                    quad[i] = draw.transform().transform(new Vector4f(v.get(q + i, 0), v.get(q + i, 1), v.get(q + i, 2), 1.0F));
                    uv[i] = new float[] {v.get(q + i, 4), v.get(q + i, 5)};
                }
                int color = Float.floatToRawIntBits(v.get(q, 3));
                if (texels == null) color = shade(color, v.get(q, 9));
                for (int[] tri : new int[][] {{0, 1, 2}, {0, 2, 3}}) {
                    List<float[]> poly = new ArrayList<>();
                    for (int i : tri) poly.add(new float[] {quad[i].x, quad[i].y, quad[i].z, quad[i].w, uv[i][0], uv[i][1]});
                    poly = clip(clip(poly, 1.0F), -1.0F);
                    for (int i = 1; i + 1 < poly.size(); i++)
                        triangle(poly.get(0), poly.get(i), poly.get(i + 1), color, texels, size, draw, pixels, depth, w, h);
                }
            }
        }
        GL33.glBindTexture(GL33.GL_TEXTURE_2D, target.getColorTextureId());
        GL33.glTexSubImage2D(GL33.GL_TEXTURE_2D, 0, 0, 0, w, h, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, pixels);
    }

    /** The texture's texels, its size in {@code size}. */
    private static int[] texels(int texture, int[] size) {
        int bound = GL33.glGetInteger(GL33.GL_TEXTURE_BINDING_2D);
        GL33.glBindTexture(GL33.GL_TEXTURE_2D, texture);
        size[0] = GL33.glGetTexLevelParameteri(GL33.GL_TEXTURE_2D, 0, GL33.GL_TEXTURE_WIDTH);
        size[1] = GL33.glGetTexLevelParameteri(GL33.GL_TEXTURE_2D, 0, GL33.GL_TEXTURE_HEIGHT);
        int[] texels = new int[size[0] * size[1]];
        GL33.glGetTexImage(GL33.GL_TEXTURE_2D, 0, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, texels);
        GL33.glBindTexture(GL33.GL_TEXTURE_2D, bound);
        return texels.length == 0 ? null : texels;
    }

    /** Keeps the part of a polygon (x, y, z, w, u, v) on the inner side of the near (-1) or far (1) plane. */
    private static List<float[]> clip(List<float[]> poly, float side) {
        List<float[]> out = new ArrayList<>();
        for (int i = 0; i < poly.size(); i++) {
            float[] a = poly.get(i), b = poly.get((i + 1) % poly.size());
            float da = a[3] - side * a[2], db = b[3] - side * b[2];
            if (da >= 0) out.add(a);
            if ((da >= 0) != (db >= 0)) {
                float t = da / (da - db);
                float[] c = new float[6];
                for (int k = 0; k < 6; k++) c[k] = a[k] + (b[k] - a[k]) * t;
                out.add(c);
            }
        }
        return out;
    }

    /**
     * Fills a clipped triangle: nearest wins, the texel (if any) times the colour, blended by alpha; a batch
     * (no texture) is fogged by its distance, a cloud pass reaches as far as its projection.
     */
    private static void triangle(float[] a, float[] b, float[] c, int argb, int[] texels, int[] size, Draw draw,
                                 int[] pixels, float[] depth, int w, int h) {
        float[][] s = new float[3][];
        int k = 0;
        for (float[] p : new float[][] {a, b, c}) {
            float iw = 1.0F / p[3];
            s[k++] = new float[] {(p[0] * iw + 1.0F) * 0.5F * w, (p[1] * iw + 1.0F) * 0.5F * h, iw, p[4] * iw, p[5] * iw};
        }
        float area = (s[1][0] - s[0][0]) * (s[2][1] - s[0][1]) - (s[2][0] - s[0][0]) * (s[1][1] - s[0][1]);
        if (area == 0.0F) return;
        int x0 = Math.max(0, (int) Math.floor(Math.min(s[0][0], Math.min(s[1][0], s[2][0])))),
                x1 = Math.min(w - 1, (int) Math.ceil(Math.max(s[0][0], Math.max(s[1][0], s[2][0])))),
                y0 = Math.max(0, (int) Math.floor(Math.min(s[0][1], Math.min(s[1][1], s[2][1])))),
                y1 = Math.min(h - 1, (int) Math.ceil(Math.max(s[0][1], Math.max(s[1][1], s[2][1]))));
        float alpha = (argb >>> 24) / 255.0F;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                float px = x + 0.5F, py = y + 0.5F;
                float l0 = ((s[1][0] - px) * (s[2][1] - py) - (s[2][0] - px) * (s[1][1] - py)) / area;
                float l1 = ((s[2][0] - px) * (s[0][1] - py) - (s[0][0] - px) * (s[2][1] - py)) / area;
                float l2 = 1.0F - l0 - l1;
                if (l0 < 0 || l1 < 0 || l2 < 0) continue;
                float iw = l0 * s[0][2] + l1 * s[1][2] + l2 * s[2][2];
                int i = x + y * w;
                if (iw <= depth[i]) continue;
                float r = (argb >> 16 & 0xFF) / 255.0F, g = (argb >> 8 & 0xFF) / 255.0F, bl = (argb & 0xFF) / 255.0F, al = alpha;
                if (texels != null) {
                    float u = (l0 * s[0][3] + l1 * s[1][3] + l2 * s[2][3]) / iw, v = (l0 * s[0][4] + l1 * s[1][4] + l2 * s[2][4]) / iw;
                    int t = texels[Math.floorMod((int) Math.floor(u * size[0]), size[0]) + Math.floorMod((int) Math.floor(v * size[1]), size[1]) * size[0]];
                    r *= (t & 0xFF) / 255.0F;
                    g *= (t >> 8 & 0xFF) / 255.0F;
                    bl *= (t >> 16 & 0xFF) / 255.0F;
                    al *= (t >>> 24) / 255.0F;
                }
                if (al < 0.1F) continue;
                float fog = texels != null ? 0.0F
                        : Math.max(0.0F, Math.min(1.0F, (1.0F / iw - draw.fogStart()) / Math.max(1e-3F, draw.fogEnd() - draw.fogStart())));
                float[] f = draw.fogColor();
                r += (f[0] - r) * fog;
                g += (f[1] - g) * fog;
                bl += (f[2] - bl) * fog;
                int old = pixels[i];
                pixels[i] = abgr(r * al + (old & 0xFF) / 255.0F * (1 - al), g * al + (old >> 8 & 0xFF) / 255.0F * (1 - al),
                        bl * al + (old >> 16 & 0xFF) / 255.0F * (1 - al), 1.0F);
                depth[i] = iw;
            }
        }
    }

    /** A face of a batch lit from above: full light on top, 60% underneath, 80% on the sides. */
    private static int shade(int argb, float normalY) {
        float light = 0.8F + 0.2F * normalY;
        return argb & 0xFF000000 | (int) ((argb >> 16 & 0xFF) * light) << 16 | (int) ((argb >> 8 & 0xFF) * light) << 8 | (int) ((argb & 0xFF) * light);
    }

    private static int abgr(float r, float g, float b, float a) {
        return channel(a) << 24 | channel(b) << 16 | channel(g) << 8 | channel(r);
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value * 255.0F)));
    }
}
