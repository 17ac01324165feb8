// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.component.MapPostProcessing.
package net.minecraft.world.item.component;

public enum MapPostProcessing {
    LOCK, SCALE;
}
