// Stand-in for Minecraft 1.21.1's net.minecraft.server.network.Filterable.
package net.minecraft.server.network;

import java.util.Optional;
import net.minecraft.network.chat.Component;

/**
 * Vanilla has one generic passThrough(T); two overloads let AlmanacBook's stream of
 * MutableComponents infer Filterable&lt;Component&gt; (mcapi.md 1b).
 */
public record Filterable<T>(T raw, Optional<T> filtered) {
    public static Filterable<String> passThrough(String value) { return new Filterable<>(value, Optional.empty()); }
    public static Filterable<Component> passThrough(Component value) { return new Filterable<>(value, Optional.empty()); }
}
