// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.client.Minecraft.
package net.minecraft;

import java.io.File;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;

/** The game's client ({@code Minecraft.getInstance()}) is of this class. */
public class class_310 extends Minecraft {
    /** {@code player}, brought up to date by {@link #method_1551()}, through which the Fabric code reads it. */
    public class_746 field_1724;
    /** {@code level}, brought up to date the same way. */
    public class_638 field_1687;

    public class_310(File gameDirectory, ResourceManager resourceManager) {
        super(gameDirectory, resourceManager);
    }

    /** {@code getInstance()}. */
    public static class_310 method_1551() {
        class_310 mc = (class_310) Minecraft.getInstance();
        mc.field_1724 = (class_746) mc.player;
        mc.field_1687 = (class_638) mc.level;
        return mc;
    }

    /** {@code renderBuffers()}. */
    public class_4599 method_22940() {
        return (class_4599) renderBuffers();
    }
}
