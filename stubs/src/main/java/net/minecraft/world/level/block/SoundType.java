// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.SoundType.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = null;
    public static final SoundType ANVIL = null;
}
