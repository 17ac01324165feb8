// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
