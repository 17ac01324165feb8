// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.MutableComponent.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    public MutableComponent withStyle(ChatFormatting format) { return null; }
}
