// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Component.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text, false); }
    static MutableComponent translatable(String key) { return new MutableComponent(key, true); }
    /** The plain text; a translatable one is translated by Language (its key if there is no translation). */
    String getString();
}
