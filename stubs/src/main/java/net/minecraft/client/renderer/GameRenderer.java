// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.GameRenderer.
package net.minecraft.client.renderer;

import net.minecraft.class_4184;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Draws a frame: the level, seen from the main camera. */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new class_4184();
    private final LightTexture lightTexture = new LightTexture();
    private final MapRenderer mapRenderer = new MapRenderer();
    private float renderDistance;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public MapRenderer getMapRenderer() { return mapRenderer; }
    public Camera getMainCamera() { return mainCamera; }

    /** In blocks. */
    public float getRenderDistance() { return renderDistance; }
    public float getDepthFar() { return renderDistance * 4.0F; }

    public Matrix4f getProjectionMatrix(double fov) {
        float aspect = (float) minecraft.getMainRenderTarget().width / minecraft.getMainRenderTarget().height;
        return new Matrix4f().perspective((float) (fov * (Math.PI / 180.0)), aspect, 0.05F, getDepthFar());
    }

    /**
     * The game also draws the GUI and any open screen here; this stub draws only the level.
     */
    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        if (renderLevel && minecraft.level != null) renderLevel(deltaTracker);
    }

    /** Sets the camera at the camera entity and draws the level through it. */
    public void renderLevel(DeltaTracker deltaTracker) {
        if (minecraft.getCameraEntity() == null) minecraft.setCameraEntity(minecraft.player);
        Entity entity = minecraft.getCameraEntity();
        if (entity == null) return;
        renderDistance = minecraft.options.getEffectiveRenderDistance() * 16;
        // The game picks third person from the camera option; here the camera is always first
        // person, and there is no view bobbing or hurt tilt.
        mainCamera.setup(minecraft.level, entity, false, false, deltaTracker.getGameTimeDeltaPartialTick(true));
        Matrix4f projection = getProjectionMatrix(minecraft.options.fov().get());
        Matrix4f frustum = new Matrix4f().rotation(mainCamera.rotation().conjugate(new Quaternionf()));
        minecraft.levelRenderer.renderLevel(deltaTracker, false, mainCamera, this, lightTexture, frustum, projection);
    }
}
