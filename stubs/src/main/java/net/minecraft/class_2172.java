// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.commands.SharedSuggestionProvider.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.commands.SharedSuggestionProvider;

/**
 * In the game both names are one type; here a plain SharedSuggestionProvider is not a class_2172.
 */
public interface class_2172 extends SharedSuggestionProvider {
    /** {@code suggest(Stream<String>, SuggestionsBuilder)}. */
    static CompletableFuture<Suggestions> method_9264(Stream<String> candidates, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(candidates, builder);
    }

    /** {@code suggest(String[], SuggestionsBuilder)}. */
    static CompletableFuture<Suggestions> method_9253(String[] candidates, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(candidates, builder);
    }
}
