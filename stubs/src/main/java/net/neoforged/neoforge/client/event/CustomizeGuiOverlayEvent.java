// Stand-in for NeoForge's net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import net.neoforged.bus.api.Event;

/** Game bus, while the HUD is drawn. */
public abstract class CustomizeGuiOverlayEvent extends Event {
    /** Fired while the F3 screen is built, with its left lines; the game shows what the listeners left there. */
    public static class DebugText extends CustomizeGuiOverlayEvent {
        private final ArrayList<String> left;

        public DebugText(ArrayList<String> left) {
            this.left = left;
        }

        public ArrayList<String> getLeft() {
            return left;
        }
    }
}
