// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.entity.BrewingStandBlockEntity.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Five slots: bottles 0-2, ingredient 3, fuel 4. It holds them; it does not brew. */
public class BrewingStandBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[5];

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BREWING_STAND, pos, state);
        Arrays.fill(items, ItemStack.EMPTY);
    }
    @Override
    public int getContainerSize() { return items.length; }
    @Override
    public ItemStack getItem(int slot) { return items[slot]; }
    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        setChanged();
    }
}
