// Stand-in for Sodium's net.caffeinemc.mods.sodium.client.render.immediate.CloudRenderer.
package net.caffeinemc.mods.sodium.client.render.immediate;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.util.FastColor;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL33;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import standin.game.Frame;

/**
 * Draws the cloud pass from its cloud texture: builds a mesh when the parameters change (its texture's pixels
 * uploaded), records every draw in {@link #draws} and hands it to the frame: one quad at the deck's height
 * across the radius, a texel a cell. Has no texture (draws nothing) until one is set.
 */
public class CloudRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Sodium");
    /** The last 64 draws, oldest first. */
    public final List<Draw> draws = new ArrayList<>();
    private CloudTextureData textureData;
    private CloudGeometry builtGeometry;

    public void render(PoseStack poseStack, Matrix4f modelView, Matrix4f projection, float partialTick,
            double camX, double camY, double camZ) {
        // The scroll in blocks, as vanilla computes it; its store must stay the first local, slot 11.
        double scroll = (Minecraft.getInstance().level.getGameTime() + partialTick) * 0.03F;
        float height = Minecraft.getInstance().level.effects().getCloudHeight();
        if (Float.isNaN(height) || this.textureData == null) return;
        ViewOrientation orientation = camY < height ? ViewOrientation.BELOW_CLOUDS
                : camY > height + 4 ? ViewOrientation.ABOVE_CLOUDS : ViewOrientation.INSIDE_CLOUDS;
        CloudGeometryParameters params = new CloudGeometryParameters((int) Math.floor((camX + scroll) / 12),
                (int) Math.floor(camZ / 12 + 0.33), getCloudRenderDistance(), orientation,
                Minecraft.getInstance().options.getCloudsType());
        CloudGeometry geometry = this.builtGeometry;
        if (geometry == null || !geometry.params().equals(params)) {
            // Rebuilt into the old mesh's buffer, from the current texture.
            Mesh mesh = geometry == null ? new Mesh() : geometry.vertexBuffer();
            mesh.texture = this.textureData;
            int bound = GL33.glGetInteger(GL33.GL_TEXTURE_BINDING_2D);
            RenderSystem.bindTexture(mesh.glTexture);
            GL33.glTexImage2D(GL33.GL_TEXTURE_2D, 0, GL33.GL_RGBA, mesh.texture.width, mesh.texture.height, 0,
                    GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, mesh.texture.pixels);
            RenderSystem.bindTexture(bound);
            this.builtGeometry = geometry = new CloudGeometry(mesh, params);
        }
        if (geometry.vertexBuffer().closed) LOGGER.error("Drawing clouds from a closed mesh");
        if (this.draws.size() >= 64) this.draws.remove(0);
        this.draws.add(new Draw(geometry.vertexBuffer().texture, params, height, scroll, camX, camY, camZ,
                RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(),
                new Matrix4f(modelView), new Matrix4f(projection)));
        Mesh mesh = geometry.vertexBuffer();
        BufferBuilder quad = new BufferBuilder();
        Vec3 color = Minecraft.getInstance().level.getCloudColor(partialTick);
        int argb = FastColor.ARGB32.color(204, (int) (color.x * 255), (int) (color.y * 255), (int) (color.z * 255));
        for (int[] corner : new int[][] {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}}) {
            int cellX = params.originX() + corner[0] * params.radius() + Math.max(0, corner[0]);
            int cellZ = params.originZ() + corner[1] * params.radius() + Math.max(0, corner[1]);
            quad.addVertex((float) (cellX * 12 - scroll - camX), (float) (height - camY), (float) ((cellZ - 0.33) * 12 - camZ),
                    argb, (float) cellX / mesh.texture.width, (float) cellZ / mesh.texture.height, 0, 0xF000F0, 0, -1, 0);
        }
        RenderSystem.setShaderTexture(0, mesh.glTexture);
        Frame.cloudPass(quad, new Matrix4f(poseStack.last().pose()).mul(modelView), projection, height, scroll);
    }

    private static int getCloudRenderDistance() {
        return Math.max(32, Minecraft.getInstance().options.getEffectiveRenderDistance() * 2 + 9);
    }

    /** One cloud draw: the texture its mesh was built from, where and how it was drawn. */
    public record Draw(CloudTextureData texture, CloudGeometryParameters params, float height, double scroll,
            double camX, double camY, double camZ, float fogStart, float fogEnd, Matrix4f modelView,
            Matrix4f projection) {}

    /** The cloud texture's pixels, as {@link NativeImage#getPixelRGBA} gives them, row by row. */
    public static final class CloudTextureData {
        public final int width, height;
        public final int[] pixels;

        private CloudTextureData(int width, int height, int[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }

        public static CloudTextureData load(NativeImage image) {
            int w = image.getWidth(), h = image.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) pixels[y * w + x] = image.getPixelRGBA(x, y);
            }
            return new CloudTextureData(w, h, pixels);
        }
    }

    /** The vertex buffer of a built mesh: the texture uploaded into it last, its pixels in {@code glTexture}. */
    public static final class Mesh implements AutoCloseable {
        public CloudTextureData texture;
        final int glTexture = GL33.glGenTextures();
        public boolean closed;

        @Override
        public void close() {
            this.closed = true;
        }
    }

    public record CloudGeometry(Mesh vertexBuffer, CloudGeometryParameters params) {}

    public record CloudGeometryParameters(int originX, int originZ, int radius, ViewOrientation orientation,
            CloudStatus renderMode) {}

    public enum ViewOrientation { BELOW_CLOUDS, INSIDE_CLOUDS, ABOVE_CLOUDS }
}
