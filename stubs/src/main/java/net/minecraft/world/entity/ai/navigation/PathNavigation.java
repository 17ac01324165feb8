// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.navigation.PathNavigation.
package net.minecraft.world.entity.ai.navigation;

public abstract class PathNavigation {
    public void stop() {}
}
