// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer.
package net.fabricmc.api;

/** A {@code client} entrypoint; the launcher runs it after every {@code main} one. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
