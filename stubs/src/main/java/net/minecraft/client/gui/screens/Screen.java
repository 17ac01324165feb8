// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.Screen.
package net.minecraft.client.gui.screens;

public abstract class Screen {
    /** Whether the game pauses in single player while this screen is open. */
    public boolean isPauseScreen() { return true; }
}
