// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.LevelRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import standin.game.Frame;
import standin.game.Hooks;

/**
 * Draws the level: fog, block entities, the translucent stage, the cloud pass, the weather stage, as the game
 * does; the draws go to the frame ({@link Frame}). The cloud mesh is vanilla's: 8 x 8 tiles of
 * 8 x 8 cells, one cell (12 blocks) per texel of clouds.png, rebuilt when the camera crosses a cell.
 */
public class LevelRenderer {
    private final Minecraft minecraft;
    private final RenderBuffers renderBuffers;
    private int ticks;
    private int prevCloudX = Integer.MIN_VALUE;
    private int prevCloudY = Integer.MIN_VALUE;
    private int prevCloudZ = Integer.MIN_VALUE;
    private Vec3 prevCloudColor = Vec3.ZERO;
    private CloudStatus prevCloudsType;
    private boolean generateClouds = true;
    private BufferBuilder cloudBuffer;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers;

    public LevelRenderer(Minecraft minecraft, RenderBuffers renderBuffers) {
        this.minecraft = minecraft;
        this.renderBuffers = renderBuffers;
    }

    /** The clouds' clock, which scrolls them. */
    public void tick() {
        if (minecraft.level.tickRateManager().runsNormally()) ticks++;
    }

    /**
     * The game's pass also draws the sky, terrain, entities, particles and world border; this one
     * draws only fog, block entities, clouds and weather, with the two hooks between them.
     */
    public void renderLevel(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        Vec3 cam = camera.getPosition();
        ClientLevel level = minecraft.level;
        float renderDistance = gameRenderer.getRenderDistance();
        // The game also makes this fog when a boss bar asks for world fog; here only the dimension
        // decides.
        boolean foggy = level.effects().isFoggyAt(Mth.floor(cam.x), Mth.floor(cam.y));
        // The game passes the game renderer's darken-world amount here; this stub always passes 0.
        FogRenderer.setupColor(camera, partialTick, level, minecraft.options.getEffectiveRenderDistance(), 0.0F);
        FogRenderer.levelFogColor();
        Frame.begin(new Matrix4f(projectionMatrix).mul(frustumMatrix));
        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_SKY, renderDistance, foggy, partialTick);
        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_TERRAIN, Math.max(renderDistance, 32.0F), foggy, partialTick);
        renderBlockEntities(cam, partialTick);
        renderBuffers.bufferSource().endBatch();
        Hooks.get().renderLevelAfterTranslucent(minecraft, new PoseStack());
        renderBuffers.bufferSource().endBatch();
        if (minecraft.options.getCloudsType() != CloudStatus.OFF) {
            renderClouds(new PoseStack(), frustumMatrix, projectionMatrix, partialTick, cam.x, cam.y, cam.z);
        }
        renderSnowAndRain(lightTexture, partialTick, cam.x, cam.y, cam.z);
        Hooks.get().renderLevelAfterWeather(minecraft, new PoseStack());
        renderBuffers.bufferSource().endBatch();
    }

    /** The weather stage: the frame shows the level's rain and thunder. */
    private void renderSnowAndRain(LightTexture lightTexture, float partialTick, double camX, double camY, double camZ) {
        // The game draws rain or snow columns around the camera from each biome's precipitation;
        // this stub only hands the rain and thunder levels to the frame.
        Frame.weather(minecraft.level.getRainLevel(partialTick), minecraft.level.getThunderLevel(partialTick));
    }

    /** The block entities of the loaded chunks within their renderer's view distance, lit full bright. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderBlockEntities(Vec3 cam, float partialTick) {
        // The game builds these renderers on each resource reload; this stub builds them once, on
        // the first frame.
        if (blockEntityRenderers == null)
            blockEntityRenderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(minecraft.getEntityModels()));
        // The game draws only block entities in sections that pass the frustum test; here every
        // loaded chunk's block entities within view distance are drawn, even those behind the
        // camera.
        for (LevelChunk chunk : List.copyOf(minecraft.level.getChunkSource().getLoadedChunks())) {
            for (BlockPos pos : chunk.getBlockEntitiesPos()) {
                BlockEntity entity = chunk.getBlockEntity(pos);
                BlockEntityRenderer renderer = blockEntityRenderers.get(entity.getType());
                double dx = pos.getX() + 0.5 - cam.x, dy = pos.getY() + 0.5 - cam.y, dz = pos.getZ() + 0.5 - cam.z;
                if (renderer == null || dx * dx + dy * dy + dz * dz >= (double) renderer.getViewDistance() * renderer.getViewDistance()) continue;
                PoseStack pose = new PoseStack();
                pose.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
                // The game lights each block entity by the light at its position; here every one
                // is lit full bright.
                renderer.render(entity, partialTick, pose, renderBuffers.bufferSource(), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            }
        }
    }

    /** The cloud pass: places the mesh around the camera and draws it sampling clouds.png. */
    public void renderClouds(PoseStack poseStack, Matrix4f frustumMatrix, Matrix4f projectionMatrix, float partialTick, double camX, double camY, double camZ) {
        float height = minecraft.level.effects().getCloudHeight();
        if (Float.isNaN(height)) return;
        float cellSize = 12.0F;
        float thickness = 4.0F;
        double colorTolerance = 2.0E-4;
        // Local slot 16: the wind's scroll, in blocks.
        double scroll = ((float) ticks + partialTick) * 0.03F;
        double cloudX = (camX + scroll) / cellSize;
        double cloudY = height - (float) camY + 0.33F;
        double cloudZ = camZ / cellSize + 0.33F;
        cloudX -= Mth.floor(cloudX / 2048.0) * 2048;
        cloudZ -= Mth.floor(cloudZ / 2048.0) * 2048;
        float offsetX = (float) (cloudX - Mth.floor(cloudX));
        float offsetY = (float) (cloudY / thickness - Mth.floor(cloudY / thickness)) * thickness;
        float offsetZ = (float) (cloudZ - Mth.floor(cloudZ));
        Vec3 color = minecraft.level.getCloudColor(partialTick);
        int cellX = Mth.floor(cloudX);
        int cellY = Mth.floor(cloudY / thickness);
        int cellZ = Mth.floor(cloudZ);
        CloudStatus type = minecraft.options.getCloudsType();
        double dr = color.x - prevCloudColor.x, dg = color.y - prevCloudColor.y, db = color.z - prevCloudColor.z;
        if (cellX != prevCloudX || cellY != prevCloudY || cellZ != prevCloudZ || type != prevCloudsType || dr * dr + dg * dg + db * db > colorTolerance) {
            prevCloudX = cellX;
            prevCloudY = cellY;
            prevCloudZ = cellZ;
            prevCloudColor = color;
            prevCloudsType = type;
            generateClouds = true;
        }
        if (generateClouds) {
            generateClouds = false;
            cloudBuffer = buildClouds(cloudX, cloudY, cloudZ, color);
        }
        FogRenderer.levelFogColor();
        poseStack.pushPose();
        poseStack.mulPose(frustumMatrix);
        poseStack.scale(cellSize, 1.0F, cellSize);
        poseStack.translate(-offsetX, offsetY, -offsetZ);
        // The pass samples whatever texture clouds.png names now; the mesh is drawn with
        // poseStack.last().pose() and projectionMatrix.
        RenderType.clouds().setupRenderState();
        // With fancy clouds the game first draws the mesh depth-only and then in colour; here the
        // mesh is drawn in a single pass.
        Frame.cloudPass(cloudBuffer, poseStack.last().pose(), projectionMatrix, height, scroll);
        poseStack.popPose();
    }

    /** The mesh in cells across and blocks up, around the camera's cell; (x, z) pick the texels, y the layer. */
    private BufferBuilder buildClouds(double x, double y, double z, Vec3 cloudColor) {
        float texel = 0.00390625F;
        float inset = 9.765625E-4F;
        float u0 = (float) Mth.floor(x) * texel;
        float v0 = (float) Mth.floor(z) * texel;
        int top = cloudColor(cloudColor, 1.0F, 1.0F, 1.0F);
        int bottom = cloudColor(cloudColor, 0.7F, 0.7F, 0.7F);
        int sideX = cloudColor(cloudColor, 0.9F, 0.9F, 0.9F);
        int sideZ = cloudColor(cloudColor, 0.8F, 0.8F, 0.8F);
        BufferBuilder mesh = new BufferBuilder();
        float y0 = (float) Math.floor(y / 4.0) * 4.0F;
        if (prevCloudsType == CloudStatus.FANCY) {
            for (int tileX = -3; tileX <= 4; tileX++) {
                for (int tileZ = -3; tileZ <= 4; tileZ++) {
                    float x0 = tileX * 8;
                    float z0 = tileZ * 8;
                    if (y0 > -5.0F) square(mesh, x0, y0, z0, u0, v0, texel, bottom, -1.0F);
                    if (y0 <= 5.0F) square(mesh, x0, y0 + 4.0F - inset, z0, u0, v0, texel, top, 1.0F);
                    for (int i = 0; i < 8; i++) {
                        if (tileX > -1) sideX(mesh, x0 + i, y0, z0, (x0 + i + 0.5F) * texel + u0, v0, texel, sideX, -1.0F);
                        if (tileX <= 1) sideX(mesh, x0 + i + 1.0F - inset, y0, z0, (x0 + i + 0.5F) * texel + u0, v0, texel, sideX, 1.0F);
                        if (tileZ > -1) sideZ(mesh, x0, y0, z0 + i, u0, (z0 + i + 0.5F) * texel + v0, texel, sideZ, -1.0F);
                        if (tileZ <= 1) sideZ(mesh, x0, y0, z0 + i + 1.0F - inset, u0, (z0 + i + 0.5F) * texel + v0, texel, sideZ, 1.0F);
                    }
                }
            }
        } else {
            for (int tileX = -32; tileX < 32; tileX += 32) {
                for (int tileZ = -32; tileZ < 32; tileZ += 32) {
                    vertex(mesh, tileX, y0, tileZ + 32, tileX * texel + u0, (tileZ + 32) * texel + v0, top, 0.0F, -1.0F, 0.0F);
                    vertex(mesh, tileX + 32, y0, tileZ + 32, (tileX + 32) * texel + u0, (tileZ + 32) * texel + v0, top, 0.0F, -1.0F, 0.0F);
                    vertex(mesh, tileX + 32, y0, tileZ, (tileX + 32) * texel + u0, tileZ * texel + v0, top, 0.0F, -1.0F, 0.0F);
                    vertex(mesh, tileX, y0, tileZ, tileX * texel + u0, tileZ * texel + v0, top, 0.0F, -1.0F, 0.0F);
                }
            }
        }
        return mesh;
    }

    /** A tile's bottom (ny -1) or top (ny 1) at height y. */
    private static void square(BufferBuilder mesh, float x0, float y, float z0, float u0, float v0, float texel, int color, float ny) {
        vertex(mesh, x0, y, z0 + 8.0F, x0 * texel + u0, (z0 + 8.0F) * texel + v0, color, 0.0F, ny, 0.0F);
        vertex(mesh, x0 + 8.0F, y, z0 + 8.0F, (x0 + 8.0F) * texel + u0, (z0 + 8.0F) * texel + v0, color, 0.0F, ny, 0.0F);
        vertex(mesh, x0 + 8.0F, y, z0, (x0 + 8.0F) * texel + u0, z0 * texel + v0, color, 0.0F, ny, 0.0F);
        vertex(mesh, x0, y, z0, x0 * texel + u0, z0 * texel + v0, color, 0.0F, ny, 0.0F);
    }

    /** A cell column's west (nx -1) or east (nx 1) side at x, sampling texel column u. */
    private static void sideX(BufferBuilder mesh, float x, float y0, float z0, float u, float v0, float texel, int color, float nx) {
        vertex(mesh, x, y0, z0 + 8.0F, u, (z0 + 8.0F) * texel + v0, color, nx, 0.0F, 0.0F);
        vertex(mesh, x, y0 + 4.0F, z0 + 8.0F, u, (z0 + 8.0F) * texel + v0, color, nx, 0.0F, 0.0F);
        vertex(mesh, x, y0 + 4.0F, z0, u, z0 * texel + v0, color, nx, 0.0F, 0.0F);
        vertex(mesh, x, y0, z0, u, z0 * texel + v0, color, nx, 0.0F, 0.0F);
    }

    /** A cell row's north (nz -1) or south (nz 1) side at z, sampling texel row v. */
    private static void sideZ(BufferBuilder mesh, float x0, float y0, float z, float u0, float v, float texel, int color, float nz) {
        vertex(mesh, x0, y0 + 4.0F, z, x0 * texel + u0, v, color, 0.0F, 0.0F, nz);
        vertex(mesh, x0 + 8.0F, y0 + 4.0F, z, (x0 + 8.0F) * texel + u0, v, color, 0.0F, 0.0F, nz);
        vertex(mesh, x0 + 8.0F, y0, z, (x0 + 8.0F) * texel + u0, v, color, 0.0F, 0.0F, nz);
        vertex(mesh, x0, y0, z, x0 * texel + u0, v, color, 0.0F, 0.0F, nz);
    }

    private static void vertex(BufferBuilder mesh, float x, float y, float z, float u, float v, int color, float nx, float ny, float nz) {
        mesh.addVertex(x, y, z, color, u, v, 0, 0, nx, ny, nz);
    }

    /** The cloud colour shaded for one side, at the clouds' opacity of 0.8. */
    private static int cloudColor(Vec3 c, float r, float g, float b) {
        return FastColor.ARGB32.color(204, (int) (c.x * r * 255), (int) (c.y * g * 255), (int) (c.z * b * 255));
    }
}
