// Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.concurrent.Executor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.entity.Entity;

public class Minecraft implements Executor {
    public static Minecraft getInstance() { return null; }
    public ClientLevel level;
    public LocalPlayer player;
    public Options options;
    public GameRenderer gameRenderer;
    public LevelRenderer levelRenderer;
    public MultiPlayerGameMode gameMode;
    public File gameDirectory;
    public Entity getCameraEntity() { return null; }
    public RenderTarget getMainRenderTarget() { return null; }
    public boolean isPaused() { return false; }
    public EntityModelSet getEntityModels() { return null; }
    public RenderBuffers renderBuffers() { return null; }
    public void stop() {}
    public void setScreen(Screen screen) {}
    public IntegratedServer getSingleplayerServer() { return null; }
    public int getFps() { return 0; }
    public void execute(Runnable task) {}
}
