// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.decoration.ItemFrame.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/** A frame hung in the block space {@code pos}, facing {@code direction}, holding one item. */
public class ItemFrame extends Entity {
    private BlockPos pos;
    private Direction direction = Direction.SOUTH;
    private ItemStack item = ItemStack.EMPTY;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    public ItemFrame(Level level, BlockPos pos, Direction facing) {
        this(EntityType.ITEM_FRAME, level);
        this.pos = pos.immutable();
        this.direction = facing;
        // Flat against the wall behind it, as the real frame sits.
        setPos(pos.getX() + 0.5 - facing.getStepX() * 0.46875, pos.getY() + 0.5 - facing.getStepY() * 0.46875,
                pos.getZ() + 0.5 - facing.getStepZ() * 0.46875);
    }

    public BlockPos getPos() { return pos; }
    public Direction getDirection() { return direction; }
    public ItemStack getItem() { return item; }

    /** Holds one of the stack; with updateNeighbours, comparators beside the frame are told. */
    public void setItem(ItemStack stack, boolean updateNeighbours) {
        item = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        if (updateNeighbours && pos != null) level().updateNeighbourForOutputSignal(pos, Blocks.AIR);
    }
}
