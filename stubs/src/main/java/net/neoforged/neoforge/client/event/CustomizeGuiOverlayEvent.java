// Stand-in for NeoForge's net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import net.neoforged.bus.api.Event;

/** Game bus, while the HUD is drawn. */
public abstract class CustomizeGuiOverlayEvent extends Event {
    /** Fired while the F3 screen is built; the launcher shows what the listeners left in {@link #getLeft()}. */
    public static class DebugText extends CustomizeGuiOverlayEvent {
        private final ArrayList<String> left = new ArrayList<>();

        public ArrayList<String> getLeft() {
            return left;
        }
    }
}
