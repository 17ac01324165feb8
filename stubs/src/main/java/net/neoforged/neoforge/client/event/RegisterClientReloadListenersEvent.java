// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod bus, before the first client resource reload. */
public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    /** The listeners registered, in order; the launcher calls each on every client resource reload. */
    public final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    /** Takes a {@code PreparableReloadListener} in NeoForge; the synchronous kind is the one in use here. */
    public void registerReloadListener(ResourceManagerReloadListener listener) {
        listeners.add(listener);
    }
}
