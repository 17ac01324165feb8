// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Fired on the mod bus after registration. */
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
}
