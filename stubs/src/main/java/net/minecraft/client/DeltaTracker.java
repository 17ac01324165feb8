// Stand-in for Minecraft 1.21.1's net.minecraft.client.DeltaTracker.
package net.minecraft.client;

public interface DeltaTracker {
    default float getGameTimeDeltaPartialTick(boolean runsNormally) { return 0f; }
}
