/*
 * Takes over the lectern's comparator output only for a bound almanac on a server level. An empty
 * lectern, a client level, a missing lectern entity or an unbound or empty book all return early,
 * leaving vanilla's signal. Each read that reaches the weather data also records the lectern's
 * position as a station.
 */
package dev.weatherupdate.mixin;

import dev.weatherupdate.almanac.AlmanacBook;
import dev.weatherupdate.content.StormSeverity;
import dev.weatherupdate.server.ServerWeather;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A lectern holding a bound almanac reports the storm severity over its
 * position as its comparator signal, and is remembered as a station.
 *
 * Without weather data for the level the signal is zero.
 */
@Mixin(LecternBlock.class)
public abstract class LecternSignalMixin {

    @Inject(method = "getAnalogOutputSignal", at = @At("HEAD"), cancellable = true)
    private void weatherupdate$reportWeather(
            BlockState state, Level level, BlockPos pos, CallbackInfoReturnable<Integer> callback) {
        // On the client level the instanceof fails, so vanilla's signal is used there.
        if (!state.getValue(LecternBlock.HAS_BOOK) || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!(level.getBlockEntity(pos) instanceof LecternBlockEntity lectern)) {
            return;
        }
        ItemStack book = lectern.getBook();
        if (book.isEmpty() || !AlmanacBook.isBound(book)) {
            return;
        }
        // Returns 0 here instead of vanilla's book-based signal, and the position is not recorded.
        if (!ServerWeather.hasWeather(serverLevel)) {
            callback.setReturnValue(0);
            return;
        }
        ServerWeather weather = ServerWeather.get(serverLevel);
        weather.stations().remember(pos);
        // Sampled at the block centre: a lectern at (10, 64, -3) reads severity at x 10.5, z -2.5.
        callback.setReturnValue(
                StormSeverity.at(weather.sim(), pos.getX() + 0.5, pos.getZ() + 0.5));
    }
}
