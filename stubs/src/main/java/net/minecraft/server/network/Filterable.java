// Stand-in for Minecraft 1.21.1's net.minecraft.server.network.Filterable.
package net.minecraft.server.network;

import java.util.Optional;
import net.minecraft.network.chat.Component;

public record Filterable<T>(T raw, Optional<T> filtered) {
    public static Filterable<String> passThrough(String value) { return null; }
    public static Filterable<Component> passThrough(Component value) { return null; }
}
