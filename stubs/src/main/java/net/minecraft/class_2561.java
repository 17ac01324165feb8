// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.network.chat.Component.
package net.minecraft;

import net.minecraft.network.chat.Component;

public interface class_2561 extends Component {
    /** {@code literal(String)}. */
    static class_5250 method_43470(String text) {
        return new class_5250(text, false);
    }
}
