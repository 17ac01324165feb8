// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer.
package net.fabricmc.api;

/** A {@code main} entrypoint; the launcher runs it before the {@code client} ones. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
