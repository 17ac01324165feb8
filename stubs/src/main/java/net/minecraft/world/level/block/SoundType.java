// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.SoundType.
package net.minecraft.world.level.block;

/** A block's sound set, known by its volume and pitch; the stand-in plays no block sounds itself. */
public class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F);
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F);
    public static final SoundType ANVIL = new SoundType(0.3F, 1.0F);
    public final float volume;
    public final float pitch;

    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }
}
