// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.navigation.PathNavigation.
package net.minecraft.world.entity.ai.navigation;

/** A mob's path finding; the stand-in's mobs have no AI, so there is never a path to stop. */
public class PathNavigation {
    public boolean isDone() { return true; }
    public void stop() {}
}
