/*
 * Tests the rules behind the content without a running game: which brewing steps turn lightning
 * bottles into splash and lingering ones, how a stand's bottles are charged, and the severity
 * signal a storm simulation gives at a point. The bottle items are built by hand and stored in the
 * static LightningBottles fields. The finally block sets those fields back to null.
 */
package dev.weatherupdate.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.TornadoScale;
import dev.weatherupdate.weather.Tuning;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The rules the content jobs rest on: the brew recipes, bottle charging and the storm severity levels. */
class ContentRulesTest {
    @Test
    void brewRecipesAndCharging() {
        // Before the static items are set, the gunpowder recipe yields an empty stack.
        assertTrue(LightningBottles.brew(new ItemStack(Items.GLASS_BOTTLE), new ItemStack(Items.GUNPOWDER)).isEmpty());
        Item bottle = new LightningBottleItem(new Item.Properties().stacksTo(16));
        Item splash = new SplashLightningBottleItem(new Item.Properties().stacksTo(16));
        Item lingering = new LingeringLightningBottleItem(new Item.Properties().stacksTo(16));
        LightningBottles.BOTTLE = bottle;
        LightningBottles.SPLASH = splash;
        LightningBottles.LINGERING = lingering;
        try {
            assertTrue(LightningBottles.brew(new ItemStack(bottle, 3), new ItemStack(Items.GUNPOWDER)).is(splash));
            // Brewing a stack of three still gives a single output item.
            assertEquals(1, LightningBottles.brew(new ItemStack(bottle, 3), new ItemStack(Items.GUNPOWDER)).getCount());
            assertTrue(LightningBottles.brew(new ItemStack(splash), new ItemStack(Items.DRAGON_BREATH)).is(lingering));
            // Each step accepts only the stage before it: dragon's breath needs a splash bottle,
            // gunpowder needs a plain one, and a lingering bottle brews no further.
            assertTrue(LightningBottles.brew(new ItemStack(bottle), new ItemStack(Items.DRAGON_BREATH)).isEmpty());
            assertTrue(LightningBottles.brew(new ItemStack(splash), new ItemStack(Items.GUNPOWDER)).isEmpty());
            assertTrue(LightningBottles.brew(new ItemStack(lingering), new ItemStack(Items.DRAGON_BREATH)).isEmpty());
            assertTrue(LightningBottles.isBrewingInput(new ItemStack(bottle)) && LightningBottles.isBrewingInput(new ItemStack(splash)));
            assertFalse(LightningBottles.isBrewingInput(new ItemStack(lingering)) || LightningBottles.isBrewingInput(new ItemStack(Items.GLASS_BOTTLE)));

            // Slot 1 stays empty and slot 3 holds a glass bottle that must stay uncharged. The
            // expected 3 is one bottle in slot 0 plus two in slot 2.
            SimpleContainer stand = new SimpleContainer(5);
            stand.setItem(0, new ItemStack(Items.GLASS_BOTTLE));
            stand.setItem(2, new ItemStack(Items.GLASS_BOTTLE, 2));
            stand.setItem(3, new ItemStack(Items.GLASS_BOTTLE));
            assertEquals(3, LightningBottles.chargeBottles(stand));
            assertTrue(stand.getItem(0).is(bottle) && stand.getItem(2).is(bottle) && stand.getItem(2).getCount() == 2);
            assertTrue(stand.getItem(1).isEmpty() && stand.getItem(3).is(Items.GLASS_BOTTLE), "the ingredient slot is not charged");
            // A second charge finds no glass bottles left in the charged slots and changes
            // nothing.
            assertEquals(0, LightningBottles.chargeBottles(stand));
        } finally {
            LightningBottles.BOTTLE = LightningBottles.SPLASH = LightningBottles.LINGERING = null;
        }
    }

    @Test
    void severityLevelsStayWithinTheSignalRange() {
        // A null simulation reads as CLEAR.
        assertEquals(StormSeverity.CLEAR, StormSeverity.at(null, 0, 0));
        StormSim sim = new StormSim(3, new Tuning(), 8192, StormSim.BiomeOracle.PERMISSIVE);
        sim.warmUp(0, 0);
        // Clearing after the warm-up leaves nothing at the origin, so it reads CLEAR.
        sim.clear();
        assertEquals(StormSeverity.CLEAR, StormSeverity.at(sim, 0, 0));
        // A funnel still aloft over a mesocyclone is a watch; one on the ground, or about to be, a warning.
        sim.spawnTornado(0, 0, TornadoScale.EF2);
        assertEquals(StormSeverity.WATCH, StormSeverity.at(sim, 0, 0));
        // Steps until the signal leaves WATCH, stopping after 20000 steps, and then expects
        // WARNING.
        int steps = 0;
        while (StormSeverity.at(sim, 0, 0) == StormSeverity.WATCH && steps++ < 20000) sim.step();
        assertEquals(StormSeverity.WARNING, StormSeverity.at(sim, 0, 0), "after " + steps + " steps");
        // Warms up again, then samples a 33-by-33 grid every 250 blocks from -4000 to 4000. Each
        // signal must lie between 0 and 15.
        sim.warmUp(0, 0);
        for (int x = -4000; x <= 4000; x += 250) {
            for (int z = -4000; z <= 4000; z += 250) {
                int signal = StormSeverity.at(sim, x, z);
                assertTrue(signal >= 0 && signal <= 15, signal + " at " + x + ", " + z);
            }
        }
        // describe maps signal values to bands. The literals 1, 5 and 12 are checked alongside the
        // named constants.
        assertEquals("Clear", StormSeverity.describe(1));
        assertEquals("Weather", StormSeverity.describe(StormSeverity.WEATHER));
        assertEquals("Storm", StormSeverity.describe(5));
        assertEquals("Severe", StormSeverity.describe(StormSeverity.SEVERE));
        assertEquals("Tornado watch", StormSeverity.describe(12));
        assertEquals("Tornado warning", StormSeverity.describe(StormSeverity.WARNING));
    }
}
