// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.CartographyTableMenu.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.MapPostProcessing;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Slot 0 a map, slot 1 paper (zoom out), slot 2 the result. Taking the
 * result uses up one of each input and crafts the result (a zoomed copy gets its new map then).
 * The player's inventory slots are not part of the stand-in menu.
 */
public class CartographyTableMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    public final Container container = new SimpleContainer(2) {
        @Override
        public void setChanged() { slotsChanged(this); }
    };
    private final ResultContainer resultContainer = new ResultContainer();

    public CartographyTableMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(containerId);
        this.access = access;
        addSlot(new Slot(container, 0, 15, 15));
        addSlot(new Slot(container, 1, 15, 52));
        addSlot(new Slot(resultContainer, 2, 145, 39) {
            @Override
            public void onTake(Player player, ItemStack stack) {
                // Unlike the real result slot, taking the result here plays no cartography table
                // sound.
                slots.get(0).remove(1);
                slots.get(1).remove(1);
                stack.getItem().onCraftedBy(stack, player.level(), player);
                super.onTake(player, stack);
            }
        });
    }
    @Override
    public void slotsChanged(Container changed) {
        ItemStack map = container.getItem(0), ingredient = container.getItem(1), result = resultContainer.getItem(2);
        if (!map.isEmpty() && !ingredient.isEmpty()) setupResultSlot(map, ingredient, result);
        else if (!result.isEmpty()) resultContainer.removeItemNoUpdate(2);
    }
    private void setupResultSlot(ItemStack map, ItemStack ingredient, ItemStack result) {
        access.execute((level, pos) -> {
            MapItemSavedData data = MapItem.getSavedData(map, level);
            if (data == null) return;
            ItemStack out;
            // Only paper gives a result here: the real table also copies a map with an empty map
            // and locks one with a glass pane.
            if (ingredient.is(Items.PAPER) && !data.locked && data.scale < 4) {
                out = map.copyWithCount(1);
                out.set(DataComponents.MAP_POST_PROCESSING, MapPostProcessing.SCALE);
            } else {
                resultContainer.removeItemNoUpdate(2);
                broadcastChanges();
                return;
            }
            broadcastChanges();
            if (!ItemStack.matches(out, result)) resultContainer.setItem(2, out);
        });
    }
}
