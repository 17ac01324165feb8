package dev.weatherupdate.client;

import dev.weatherupdate.WeatherUpdate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

/**
 * Times the weather work so a developer can find what stutters.
 *
 * <p>Off unless {@code -Dweatherupdate.hitch} is set, so a normal player pays one
 * boolean per call site. When on, each named operation is counted with its mean and
 * worst duration and how often it went over the budget, and reported periodically.</p>
 *
 * <p>Times are wall clock, which is what a player waits for.</p>
 */
public final class HitchLog {
    /** Set by the {@code weatherupdate.hitch} system property. */
    private static final boolean ENABLED = System.getProperty("weatherupdate.hitch") != null;

    /** Work that takes longer than this counts as over budget. */
    private static final long BUDGET_NANOS = 3_000_000L;

    private record Stat(AtomicLong calls, AtomicLong over, AtomicLong worst, AtomicLong total) {
        static Stat create() {
            return new Stat(new AtomicLong(), new AtomicLong(), new AtomicLong(), new AtomicLong());
        }
    }

    /** One per operation; counted whether or not it was slow, so a rate is visible. */
    private static final Map<String, Stat> STATS = new ConcurrentHashMap<>();
    private static long lastReport;

    private HitchLog() {
    }

    public static boolean enabled() {
        return ENABLED;
    }

    /** Runs the work and counts how long it took, and how often, under {@code name}. */
    public static <T> T time(String name, Supplier<T> work) {
        // When disabled there are no clock reads and no map access, only the work.
        if (!ENABLED) return work.get();
        long start = System.nanoTime();
        try {
            return work.get();
        } finally {
            // Recorded in finally, so work that throws is still counted.
            record(name, System.nanoTime() - start);
        }
    }

    public static void time(String name, Runnable work) {
        if (!ENABLED) {
            work.run();
            return;
        }
        long start = System.nanoTime();
        try {
            work.run();
        } finally {
            record(name, System.nanoTime() - start);
        }
    }

    private static void record(String name, long nanos) {
        // Atomic counters let several threads record under the same name without losing counts.
        Stat stat = STATS.computeIfAbsent(name, unused -> Stat.create());
        stat.calls().incrementAndGet();
        stat.total().addAndGet(nanos);
        // Strictly over 3 ms: a call exactly on budget does not count.
        if (nanos > BUDGET_NANOS) stat.over().incrementAndGet();
        stat.worst().accumulateAndGet(nanos, Math::max);
    }

    /** Logs the counters at most once per ten seconds. */
    public static void reportOccasionally() {
        if (!ENABLED) return;
        long now = System.nanoTime();
        // 10_000_000_000 ns is ten seconds. Counters are never reset, so each report covers
        // everything since start.
        if (now - lastReport < 10_000_000_000L) return;
        lastReport = now;
        STATS.forEach((name, s) -> {
            long calls = s.calls().get();
            // A stat can exist briefly before its first call is counted.
            if (calls == 0) return;
            // Example: a total of 12,000,000 ns over 4 calls gives a mean of 3000 us, and a worst
            // of 4,500,000 ns prints as 4.5 ms.
            WeatherUpdate.LOGGER.info("[hitch] {}: {} calls, mean {} us, WORST {} ms, {} over budget",
                    name, calls, s.total().get() / calls / 1000,
                    String.format("%.1f", s.worst().get() / 1e6), s.over().get());
        });
    }
}
