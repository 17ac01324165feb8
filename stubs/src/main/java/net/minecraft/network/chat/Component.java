// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Component.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) { return null; }
    static MutableComponent translatable(String key) { return null; }
    default String getString() { return null; }
}
