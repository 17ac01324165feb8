// Stand-in for the game window's chat and the player at the keyboard: chat lines go to the console's
// output; typed lines come from its input.
package standin.game;

import net.minecraft.network.chat.Component;

public final class Console {
    private Console() {
    }

    /** A line shown in the chat. */
    public static void chat(Component message) {
        System.out.println("[CHAT] " + message.getString());
    }
}
