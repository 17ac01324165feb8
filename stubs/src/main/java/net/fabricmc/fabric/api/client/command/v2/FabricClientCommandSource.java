// Stand-in for Fabric API's net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

/** The source of a client command; the launcher supplies one that shows feedback in chat. */
public interface FabricClientCommandSource extends SharedSuggestionProvider {
    void sendFeedback(Component message);
}
