package dev.weatherupdate.almanac;

import dev.weatherupdate.weather.Forecast;
import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.WeatherAccess;

import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * An allay given a bound almanac becomes a weather station for the almanac's table: it holds a
 * station copy, hovers high above the table, and every {@link #REFRESH_DAYS} days flies down to
 * write a fresh forecast into its copy and into every reader copy carried by players in the level.
 *
 * <p>Interaction: an empty-handed allay takes a station copy of an offered bound almanac; an
 * empty-handed player takes the station copy back. Anything else falls through to the vanilla
 * allay.
 */
public final class WeatherAllay {

    /** Days a written forecast stays fresh before the allay writes a new one. */
    public static final int REFRESH_DAYS = 7;

    /** Blocks below the level's build ceiling at which the allay holds station. */
    private static final int STATION_HEADROOM = 6;

    /** Ticks the allay stays at the table after writing a forecast. */
    private static final int DELIVERY_TICKS = 100;

    /** Height above the table block the allay flies to. */
    private static final double DELIVERY_HEIGHT = 1.6;

    /** Within this, the allay is close enough to write the forecast. */
    private static final double ARRIVAL_DISTANCE = 6.0;

    /** Maximum speed in blocks per tick for climbing and approaching. */
    private static final double CLIMB_SPEED = 0.28;

    /** Ticks between steering updates. */
    private static final int STEER_INTERVAL = 1;

    private WeatherAllay() {}

    /**
     * Drives the station allay and reports whether it was handled. Allays not holding a linked
     * almanac, and all client-side ticks, are left to vanilla.
     */
    public static boolean tick(Allay allay) {
        // Steering and writing happen only on the server.
        if (allay.level().isClientSide) {
            return false;
        }
        ItemStack stack = allay.getItemInHand(InteractionHand.MAIN_HAND);
        BlockPos table = AlmanacBook.linkedTable(stack);
        if (table == null) {
            return false;
        }
        ServerLevel level = (ServerLevel) allay.level();
        // Skipped steering ticks still return true, so vanilla does not take over between updates.
        if (allay.tickCount % STEER_INTERVAL != 0) {
            return true;
        }
        // The table is gone: every copy bound to it is released, and the allay keeps a released
        // book only if no player carries a copy.
        if (level.isLoaded(table) && !(level.getBlockEntity(table) instanceof AlmanacTableBlockEntity)) {
            // The isLoaded test keeps a table in an unloaded chunk from counting as removed. Every
            // reader copy is swapped for its released form.
            int readers = forEachReaderCopy(level, table, AlmanacBook::released);
            // With readers left, the allay's copy is discarded and only the players keep released
            // books. With none, the allay keeps the only one.
            allay.setItemInHand(
                InteractionHand.MAIN_HAND,
                readers > 0 ? ItemStack.EMPTY : AlmanacBook.released(stack)
            );
            level.playSound(null, allay.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.NEUTRAL, 0.8f, 0.6f);
            return true;
        }
        // Keep the vanilla brain from steering the allay off its errand.
        releaseFromItsPerson(allay);
        // Freshness runs on game time, which sleeping and time changes do not move.
        long now = level.getGameTime();
        // Example: written at 1000, the allay stays at the table until 1100 and hovers until
        // 169000. After that it flies down and writes once within 6 blocks.
        long written = AlmanacBook.writtenAt(stack);
        if (written < 0L) {
            // No forecast yet: write one, or hold station if that is not possible.
            if (!writeForecast(allay, level, table, stack, now)) {
                // A failed write changes nothing, so the allay hovers and retries next tick.
                holdStation(allay, level, table);
            }
        } else if (now < written + DELIVERY_TICKS) {
            // Just written: stay at the table for a moment.
            deliver(allay, table);
        } else if (now < written + REFRESH_DAYS * Forecast.TICKS_PER_DAY) {
            // Still fresh: hover above the table.
            holdStation(allay, level, table);
        } else if (approach(allay, deliveryPoint(table))) {
            // Stale and arrived at the table: write a new forecast.
            writeForecast(allay, level, table, stack, now);
        }
        return true;
    }

    /**
     * Gives a bound almanac to an empty-handed allay, or takes its station copy back into an empty
     * main hand. {@code null} for every other case, so vanilla handling applies.
     */
    public static InteractionResult interact(Allay allay, Player player, InteractionHand hand) {
        ItemStack offered = player.getItemInHand(hand);
        ItemStack held = allay.getItemInHand(InteractionHand.MAIN_HAND);
        // Taking needs the player's main hand empty, so an off-hand click never takes the station
        // copy.
        boolean give = held.isEmpty() && AlmanacBook.isBound(offered);
        boolean take = offered.isEmpty()
            && hand == InteractionHand.MAIN_HAND
            && AlmanacBook.isStationCopy(held);
        if (!give && !take) {
            return null;
        }
        // The client only reports success; the changes are made on the server.
        if (!(allay.level() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        if (give) {
            takeStation(allay, level, offered);
        } else {
            closeStation(allay, level, player, held);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Writes a fresh forecast into the offered almanac, then gives the allay a single-item station
     * copy of it.
     */
    private static void takeStation(Allay allay, ServerLevel level, ItemStack offered) {
        BlockPos table = AlmanacBook.linkedTable(offered);
        if (table != null) {
            // The forecast is written before copying, so the player's book and the station copy
            // start with the same forecast.
            writeForecast(allay, level, table, offered, level.getGameTime());
        }
        allay.setItemInHand(
            InteractionHand.MAIN_HAND,
            AlmanacBook.asStationCopy(offered.copyWithCount(1))
        );
        level.playSound(null, allay, SoundEvents.ALLAY_ITEM_GIVEN, SoundSource.NEUTRAL, 2.0f, 1.0f);
    }

    /**
     * Takes the station copy from the allay. The player receives it (or it drops at their feet)
     * unless a player in the level still carries a copy bound to the same table.
     */
    private static void closeStation(Allay allay, ServerLevel level, Player player, ItemStack carried) {
        allay.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        allay.swing(InteractionHand.MAIN_HAND);
        level.playSound(null, allay, SoundEvents.ALLAY_ITEM_TAKEN, SoundSource.NEUTRAL, 2.0f, 1.0f);

        BlockPos table = AlmanacBook.linkedTable(carried);
        // Any player in the level counts, the taker included. In that case the station copy is
        // simply discarded.
        if (table != null && anyReaderCopy(level, table)) {
            return;
        }
        // A full inventory drops the book at the player's feet instead.
        if (!player.getInventory().add(carried)) {
            player.drop(carried, false);
        }
    }

    /**
     * Clears the allay's station copy when a player in the level still carries a copy bound to the
     * same table, so it is not dropped as an extra book.
     */
    public static void dropStationCopy(Allay allay) {
        if (!(allay.level() instanceof ServerLevel level)) {
            return;
        }
        ItemStack carried = allay.getItemInHand(InteractionHand.MAIN_HAND);
        if (!AlmanacBook.isStationCopy(carried)) {
            return;
        }
        // With no reader copy left, the station copy stays in hand.
        BlockPos table = AlmanacBook.linkedTable(carried);
        if (table != null && anyReaderCopy(level, table)) {
            allay.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    /**
     * Counts every copy bound to {@code table} in the level's player inventories. When
     * {@code change} is non-null it is applied to each copy and a different result replaces the
     * slot's stack.
     */
    private static int forEachReaderCopy(ServerLevel level, BlockPos table, UnaryOperator<ItemStack> change) {
        // Counts slots, not items: a stack of three bound copies counts once. Only players in this
        // level are seen.
        int found = 0;
        for (ServerPlayer player : level.players()) {
            Inventory inventory = player.getInventory();
            boolean changed = false;
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack copy = inventory.getItem(slot);
                if (!table.equals(AlmanacBook.linkedTable(copy))) {
                    continue;
                }
                found++;
                if (change != null) {
                    ItemStack swapped = change.apply(copy);
                    // In-place edits return the same stack and need no setItem.
                    if (swapped != copy) {
                        inventory.setItem(slot, swapped);
                    }
                    // Set even for in-place edits, which still have to reach the client.
                    changed = true;
                }
            }
            if (changed) {
                // Sync the changed slots to the client.
                player.inventoryMenu.broadcastChanges();
            }
        }
        return found;
    }

    /** Whether any player in the level carries a copy bound to {@code table}. */
    private static boolean anyReaderCopy(ServerLevel level, BlockPos table) {
        return forEachReaderCopy(level, table, null) > 0;
    }

    /** Clears the walk, look and liked-player memories and stops navigation. */
    private static void releaseFromItsPerson(Allay allay) {
        Brain<Allay> brain = allay.getBrain();
        brain.eraseMemory(MemoryModuleType.WALK_TARGET);
        brain.eraseMemory(MemoryModuleType.LOOK_TARGET);
        brain.eraseMemory(MemoryModuleType.LIKED_PLAYER);
        allay.getNavigation().stop();
    }

    /** The point above the table block's centre the allay flies to. */
    private static Vec3 deliveryPoint(BlockPos table) {
        return new Vec3(table.getX() + 0.5, table.getY() + DELIVERY_HEIGHT, table.getZ() + 0.5);
    }

    /** The hovering height: the build ceiling minus headroom. */
    private static double stationY(ServerLevel level) {
        // Example: a build ceiling of 320 puts the station at 314.
        return level.getMaxBuildHeight() - STATION_HEADROOM;
    }

    /** Eases the allay toward the point above the table at station height, gravity off. */
    private static void holdStation(Allay allay, ServerLevel level, BlockPos table) {
        Vec3 at = allay.position();
        double dx = table.getX() + 0.5 - at.x;
        double dz = table.getZ() + 0.5 - at.z;
        double dy = stationY(level) - at.y;
        // Vertical speed is 8% of the gap, capped at 0.28. A 10-block gap gives 0.28 and a 2-block
        // gap gives 0.16.
        double climb = Math.max(-CLIMB_SPEED, Math.min(CLIMB_SPEED, dy * 0.08));
        // Far from station height, drift sideways only slowly while climbing.
        double ease = Math.abs(dy) > 8.0 ? 0.01 : 0.04;
        // Horizontal speed scales with distance and has no cap: 50 blocks off at ease 0.04 is 2
        // blocks per tick.
        allay.setDeltaMovement(dx * ease, climb, dz * ease);
        // Marks the new motion to be sent to clients.
        allay.hasImpulse = true;
        allay.setNoGravity(true);
    }

    /** Steers one step toward the table's delivery point. */
    private static void deliver(Allay allay, BlockPos table) {
        approach(allay, deliveryPoint(table));
    }

    /**
     * Steers the allay toward {@code target} with gravity off: at full speed while farther than
     * {@link #ARRIVAL_DISTANCE}, then easing in. Returns whether it is within that distance.
     */
    private static boolean approach(Allay allay, Vec3 target) {
        Vec3 at = allay.position();
        Vec3 toward = target.subtract(at);
        double distance = toward.length();
        allay.setNoGravity(true);
        allay.hasImpulse = true;
        // The offset is normalized only beyond 6 blocks, so it is never zero there.
        if (distance > ARRIVAL_DISTANCE) {
            allay.setDeltaMovement(toward.normalize().scale(CLIMB_SPEED));
            return false;
        }
        // Inside 6 blocks it moves 12% of the remaining offset per tick: 0.72 blocks at 6 blocks
        // away, above CLIMB_SPEED, slowing as it closes.
        allay.setDeltaMovement(toward.scale(0.12));
        return true;
    }

    /**
     * Writes a 7-day forecast for the table into {@code carried} and into every reader copy bound
     * to the table. Returns false, writing nothing, when the table or the weather sim is missing.
     */
    private static boolean writeForecast(
        Allay allay, ServerLevel level, BlockPos table, ItemStack carried, long now
    ) {
        if (!(level.getBlockEntity(table) instanceof AlmanacTableBlockEntity)) {
            return false;
        }
        StormSim sim = WeatherAccess.of(level);
        if (sim == null) {
            return false;
        }
        // Sampled at the table block's centre.
        Forecast forecast = Forecast.of(sim, table.getX() + 0.5, table.getZ() + 0.5, AlmanacBook.FORECAST_DAYS);
        // Whole days on the day clock: dayTime 50000 gives 2. Unlike the freshness check, this
        // follows sleep and time changes.
        long worldDay = level.getDayTime() / Forecast.TICKS_PER_DAY;
        AlmanacBook.refresh(carried, forecast, now, worldDay);
        // The lambda edits each copy in place and returns it, so slots are not replaced but are
        // still synced.
        forEachReaderCopy(level, table, spare -> {
            AlmanacBook.refresh(spare, forecast, now, worldDay);
            return spare;
        });
        level.playSound(null, allay.blockPosition(), SoundEvents.ALLAY_ITEM_GIVEN, SoundSource.NEUTRAL, 0.8f, 1.1f);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, allay.getX(), allay.getY(), allay.getZ(), 8, 0.4, 0.4, 0.4, 0.0);
        return true;
    }
}
