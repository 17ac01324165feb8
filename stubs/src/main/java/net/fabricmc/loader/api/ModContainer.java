// Stand-in for Fabric Loader's net.fabricmc.loader.api.ModContainer.
package net.fabricmc.loader.api;

/** A loaded mod; the launcher makes one per {@code fabric.mod.json}. The mod only passes it on. */
public interface ModContainer {
}
