// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.ChatFormatting (an enum: holds the constants read).
package net.minecraft;

public final class class_124 {
    /** {@code GRAY}. */
    public static final ChatFormatting field_1080 = ChatFormatting.GRAY;

    private class_124() {}
}
