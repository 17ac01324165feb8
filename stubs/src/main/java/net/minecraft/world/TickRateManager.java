// Stand-in for Minecraft 1.21.1's net.minecraft.world.TickRateManager.
package net.minecraft.world;

public class TickRateManager {
    public boolean runsNormally() { return false; }
}
