// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.server.packs.PackType (an enum: holds the constants read).
package net.minecraft;

import net.minecraft.server.packs.PackType;

public final class class_3264 {
    /** {@code CLIENT_RESOURCES}. */
    public static final PackType field_14188 = PackType.CLIENT_RESOURCES;

    private class_3264() {}
}
