// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.client.DeltaTracker.
package net.minecraft;

import net.minecraft.client.DeltaTracker;

/** The game's delta tracker implements it. */
public interface class_9779 extends DeltaTracker {
    /** {@code getGameTimeDeltaPartialTick(boolean)}. */
    default float method_60637(boolean runsNormally) {
        return getGameTimeDeltaPartialTick(runsNormally);
    }
}
