// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientTickEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Game bus, once per client tick. */
public abstract class ClientTickEvent extends Event {
    /** Fired after the client tick. */
    public static class Post extends ClientTickEvent {
    }
}
