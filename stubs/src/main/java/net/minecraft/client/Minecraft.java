// Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.class_4599;
import net.minecraft.class_9779;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import standin.game.Hooks;

/**
 * The game client. The launcher makes the one instance, then puts in the level, player and game mode when
 * the player joins, and drives it with {@link #runTick}.
 */
public class Minecraft implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static Minecraft instance;
    private static int fps;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public final Options options = new Options();
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final File gameDirectory;
    private final TextureManager textureManager;
    private final RenderBuffers renderBuffers = new class_4599();
    private final EntityModelSet entityModels = new EntityModelSet();
    /** The window, at the game's default size. */
    private final RenderTarget mainRenderTarget = new MainTarget(854, 480);
    /** The frame is drawn right after the tick, so no time has passed since it. */
    private final DeltaTracker timer = (class_9779) runsNormally -> 0.0F;
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    private Entity cameraEntity;
    private IntegratedServer singleplayerServer;
    private volatile boolean running = true;
    private int frames;
    private long lastTime = System.currentTimeMillis();

    public Minecraft(File gameDirectory, ResourceManager resourceManager) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.textureManager = new TextureManager(resourceManager);
        this.levelRenderer = new LevelRenderer(this, renderBuffers);
        this.gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() { return instance; }

    /** Queues a task for the next client tick. */
    public void execute(Runnable task) { pendingRunnables.add(task); }

    /** The client tick: the queued tasks, the player, then the level's block entities and the level renderer's clock. */
    public void tick() {
        for (Runnable task; (task = pendingRunnables.poll()) != null; ) {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task on Client", e);
            }
        }
        if (player != null && !isPaused()) player.tick();
        if (level != null && !isPaused()) {
            level.tickBlockEntities();
            levelRenderer.tick();
        }
        if (level != null) Hooks.get().levelTickEnd(level);
        Hooks.get().clientTickEnd(this);
    }

    /** One pass of the game loop after the server's tick: the client tick, then a frame. */
    public void runTick(boolean renderLevel) {
        tick();
        gameRenderer.render(timer, renderLevel);
        frames++;
        for (long now = System.currentTimeMillis(); now >= lastTime + 1000L; lastTime += 1000L) {
            fps = frames;
            frames = 0;
        }
    }

    public DeltaTracker getTimer() { return timer; }
    public Entity getCameraEntity() { return cameraEntity; }
    public void setCameraEntity(Entity entity) { this.cameraEntity = entity; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public boolean isPaused() { return singleplayerServer != null && screen != null && screen.isPauseScreen(); }
    public EntityModelSet getEntityModels() { return entityModels; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public TextureManager getTextureManager() { return textureManager; }
    public void stop() { running = false; }
    public boolean isRunning() { return running; }
    public void setScreen(Screen screen) { this.screen = screen; }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public void setSingleplayerServer(IntegratedServer server) { this.singleplayerServer = server; }
    /** Frames drawn in the last whole second. */
    public int getFps() { return fps; }
}
