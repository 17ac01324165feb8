// Stand-in for FML's net.neoforged.fml.event.IModBusEvent.
package net.neoforged.fml.event;

/** Marker of the events fired on a mod's own bus (the mod bus is built with this as its marker type). */
public interface IModBusEvent {
}
