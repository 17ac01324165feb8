// Stand-in for Minecraft 1.21.1's net.minecraft.world.TickRateManager.
package net.minecraft.world;

/** The tick rate, freezing (with steps while frozen) and sprinting, as the /tick command sets them. */
public class TickRateManager {
    private float tickrate = 20.0F;
    private boolean frozen;
    private int frozenTicksToRun;
    private int sprintTicksLeft;
    private boolean runGameElements = true;

    /** Called once at the start of every game tick: whether this tick runs the world, and the step/sprint counts. */
    public void tick() {
        runGameElements = !frozen || frozenTicksToRun > 0;
        if (frozenTicksToRun > 0) frozenTicksToRun--;
        if (sprintTicksLeft > 0) sprintTicksLeft--;
    }

    public boolean runsNormally() { return runGameElements; }
    public float tickrate() { return tickrate; }
    public void setTickRate(float tickrate) { this.tickrate = Math.max(tickrate, 1.0F); }
    public boolean isFrozen() { return frozen; }
    public void setFrozen(boolean frozen) { this.frozen = frozen; }
    public boolean stepGameIfPaused(int ticks) {
        if (!frozen) return false;
        frozenTicksToRun = ticks;
        return true;
    }
    /** Runs the next {@code ticks} ticks as fast as the game can (the loop reads {@link #isSprinting}). */
    public void requestGameToSprint(int ticks) { sprintTicksLeft = ticks; }
    public boolean isSprinting() { return sprintTicksLeft > 0; }
}
