/*
 * Takes over the cartography table's result slot only when paper sits beside a chart. The saved
 * map data is read inside the menu's level-access callback, and the call is cancelled only there.
 * So any chart the data rules out still gets vanilla's own result. The copy only carries the scale
 * marker. Vanilla's scaled step, whose bound ChartSyncMixin raises to ChartScales.MAX_SCALE, does
 * the zoom.
 */
package dev.weatherupdate.mixin;

import dev.weatherupdate.almanac.AlmanacCharts;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.CartographyTableMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.MapPostProcessing;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the cartography table zoom charts past scale four. Paper beside an
 * unlocked chart at scale four or five yields a copy marked for one more
 * scale step.
 *
 * Anything else falls straight through to vanilla {@code setupResultSlot}
 * untouched.
 */
@Mixin(CartographyTableMenu.class)
public abstract class ChartCartographyMixin {

    /**
     * The menu's link to its level and position, used to look up the chart's saved data.
     */
    @Shadow
    @Final
    private ContainerLevelAccess access;

    @Shadow
    @Final
    private ResultContainer resultContainer;

    @Inject(method = "setupResultSlot", at = @At("HEAD"), cancellable = true, require = 0)
    private void weatherupdate$zoomChartPastFour(ItemStack map, ItemStack ingredient, ItemStack result,
            CallbackInfo ci) {
        if (!ingredient.is(Items.PAPER) || !AlmanacCharts.isChart(map)) {
            return;
        }

        access.execute((level, pos) -> {
            MapItemSavedData data = MapItem.getSavedData(map, level);
            // A chart at scale 4 or 5 passes. At scale 3 or lower, or at 6, the lambda returns
            // without cancelling, so vanilla handles it.
            if (data == null || data.locked || data.scale < 4 || data.scale >= ChartScales.MAX_SCALE) {
                return;
            }

            // A single copy, so a stack of charts in the input still yields one result.
            ItemStack zoomed = map.copyWithCount(1);
            zoomed.set(DataComponents.MAP_POST_PROCESSING, MapPostProcessing.SCALE);
            // Setting the slot only when it differs keeps an unchanged result from being written
            // again.
            if (!ItemStack.matches(zoomed, result)) {
                resultContainer.setItem(2, zoomed);
            }
            // Cancelling here, not after the lambda, means vanilla runs whenever access does not
            // execute or the data check fails.
            ci.cancel();
        });
    }
}
