// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.server.packs.resources.ResourceManagerReloadListener.
package net.minecraft;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public interface class_4013 extends ResourceManagerReloadListener {
    /** {@code onResourceManagerReload(ResourceManager)}, under its intermediary name. */
    void method_14491(class_3300 manager);

    @Override
    default void onResourceManagerReload(ResourceManager manager) {
        method_14491((class_3300) manager);
    }
}
