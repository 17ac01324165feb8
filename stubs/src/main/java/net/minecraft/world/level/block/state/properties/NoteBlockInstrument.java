// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.properties.NoteBlockInstrument.
package net.minecraft.world.level.block.state.properties;

public enum NoteBlockInstrument {
    HARP, BASS, IRON_XYLOPHONE;
}
