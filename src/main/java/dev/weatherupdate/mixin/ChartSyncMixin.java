package dev.weatherupdate.mixin;

import dev.weatherupdate.almanac.AlmanacCharts;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The server hook for charts: whenever a player carries a map,
 * {@code tickCarriedBy} runs, and the chart gets painted from there.
 */
@Mixin(MapItemSavedData.class)
public abstract class ChartSyncMixin {

    /**
     * This is a HEAD hook that does not cancel, so vanilla's carried-map update still runs
     * afterwards. With require = 0 the hook is skipped if the method is absent.
     */
    @Inject(method = "tickCarriedBy", at = @At("HEAD"), require = 0)
    private void weatherupdate$paintChart(Player player, ItemStack mapStack, CallbackInfo ci) {
        AlmanacCharts.tickChart(mapStack, player.level());
    }

    /**
     * Vanilla clamps a zoomed-out copy to scale four; ChartCartographyMixin zooms charts on to
     * ChartScales.MAX_SCALE, so the bound is raised to that.
     */
    @ModifyConstant(method = "scaled", constant = @Constant(intValue = 4), require = 0)
    private int weatherupdate$zoomPastFour(int vanillaBound) {
        return ChartScales.MAX_SCALE;
    }
}
