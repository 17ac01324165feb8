// Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandSourceStack.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class CommandSourceStack implements SharedSuggestionProvider {
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {}
}
