// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Abilities.
package net.minecraft.world.entity.player;

/** What the game mode lets a player do. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
