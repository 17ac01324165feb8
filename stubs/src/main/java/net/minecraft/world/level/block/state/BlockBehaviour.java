// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.BlockBehaviour.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public abstract class BlockBehaviour {

    public static class Properties {
        public static BlockBehaviour.Properties of() { return null; }
        public BlockBehaviour.Properties mapColor(MapColor color) { return null; }
        public BlockBehaviour.Properties instrument(NoteBlockInstrument instrument) { return null; }
        public BlockBehaviour.Properties strength(float strength) { return null; }
        public BlockBehaviour.Properties sound(SoundType sound) { return null; }
        public BlockBehaviour.Properties ignitedByLava() { return null; }
        public BlockBehaviour.Properties pushReaction(PushReaction reaction) { return null; }
        public BlockBehaviour.Properties requiresCorrectToolForDrops() { return null; }
        public BlockBehaviour.Properties noOcclusion() { return null; }
    }
}
