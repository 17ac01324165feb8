// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.GameRenderer.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    public MapRenderer getMapRenderer() { return null; }
    public Camera getMainCamera() { return null; }
}
