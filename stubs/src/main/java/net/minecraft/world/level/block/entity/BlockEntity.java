// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.entity.BlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected Level level;
    protected BlockPos worldPosition;
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
    }
    public BlockState getBlockState() { return null; }
    public void setChanged() {}
    public Level getLevel() { return null; }
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return null; }
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }
}
