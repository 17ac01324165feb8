// Stand-in for Minecraft 1.21.1's net.minecraft.client.OptionInstance.
package net.minecraft.client;

public final class OptionInstance<T> {
    public T get() { return null; }
}
