// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponentType.
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
