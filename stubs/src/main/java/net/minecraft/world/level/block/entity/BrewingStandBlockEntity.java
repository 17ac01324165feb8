// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.entity.BrewingStandBlockEntity.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Five slots: bottles 0-2, ingredient 3, fuel 4. As in vanilla, a blaze powder gives 20 fuel; a brew
 * takes one fuel and 400 ticks, and then each bottle with a mix for the ingredient is brewed and the
 * ingredient used up (the stand-in does not check the ingredient list apart from the mixes).
 */
public class BrewingStandBlockEntity extends BlockEntity implements Container {
    private static final int BREW_TIME = 400;
    private final ItemStack[] items = new ItemStack[5];
    private int brewTime, fuel;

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

    public static void serverTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand) {
        ItemStack fuelStack = stand.items[4];
        if (stand.fuel <= 0 && fuelStack.is(Items.BLAZE_POWDER)) {
            stand.fuel = 20;
            fuelStack.shrink(1);
            stand.setChanged();
        }
        boolean brewable = isBrewable(level.potionBrewing(), stand.items);
        if (stand.brewTime > 0) {
            stand.brewTime--;
            if (stand.brewTime == 0 && brewable) doBrew(level, pos, stand.items);
            else if (!brewable) stand.brewTime = 0;
            if (stand.brewTime == 0) stand.setChanged();
        } else if (brewable && stand.fuel > 0) {
            stand.fuel--;
            stand.brewTime = BREW_TIME;
            stand.setChanged();
        }
    }

    private static boolean isBrewable(PotionBrewing brewing, ItemStack[] items) {
        if (items[3].isEmpty()) return false;
        for (int i = 0; i < 3; i++) if (!items[i].isEmpty() && brewing.hasMix(items[i], items[3])) return true;
        return false;
    }

    private static void doBrew(Level level, BlockPos pos, ItemStack[] items) {
        for (int i = 0; i < 3; i++) items[i] = level.potionBrewing().mix(items[3], items[i]);
        items[3].shrink(1);
        level.levelEvent(null, 1035, pos, 0);
    }
}
