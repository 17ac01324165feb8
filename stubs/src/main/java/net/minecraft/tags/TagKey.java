// Stand-in for Minecraft 1.21.1's net.minecraft.tags.TagKey.
package net.minecraft.tags;

public record TagKey<T>() {
}
