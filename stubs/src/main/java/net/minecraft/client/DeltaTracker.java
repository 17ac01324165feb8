// Stand-in for Minecraft 1.21.1's net.minecraft.client.DeltaTracker.
package net.minecraft.client;

/** How far the frame is between the last game tick and the next. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
