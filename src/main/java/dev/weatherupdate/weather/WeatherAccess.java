package dev.weatherupdate.weather;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Resolves the {@link StormSim} for a world through registered resolvers;
 * the first non-null result wins.
 */
public final class WeatherAccess {
    /**
     * Copy-on-write lets of() go through the list while resolvers are added from another thread.
     * Resolvers are tried in the order they were added.
     */
    private static final List<Function<Object, StormSim>> RESOLVERS = new CopyOnWriteArrayList<>();

    private WeatherAccess() {}

    public static void addResolver(Function<Object, StormSim> resolver) {
        RESOLVERS.add(resolver);
    }

    public static StormSim of(Object level) {
        for (var resolver : RESOLVERS) {
            StormSim sim = resolver.apply(level);
            if (sim != null) return sim;
        }
        // Null when no resolver is registered or none claims the level, so callers must handle it.
        return null;
    }
}
