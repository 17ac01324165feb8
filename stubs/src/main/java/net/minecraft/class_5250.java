// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.network.chat.MutableComponent.
package net.minecraft;

import net.minecraft.network.chat.MutableComponent;

public class class_5250 extends MutableComponent implements class_2561 {
    protected class_5250(String text, boolean translatable) {
        super(text, translatable);
    }

    /** {@code withStyle(ChatFormatting)}. */
    public class_5250 method_27692(ChatFormatting format) {
        withStyle(format);
        return this;
    }
}
