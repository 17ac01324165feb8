// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;

/**
 * Holds a command tree and runs input lines against it.
 *
 * <p>A line (without a leading {@code /}) is split on single spaces into words, and each word
 * selects one child of the current node, starting at the root. A literal child whose text equals
 * the word wins over argument siblings; otherwise the argument children are tried in insertion
 * order and the first whose type accepts the word is taken.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** The root node; {@code getRoot().getChild(name)} tells whether a command is registered. */
    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Builds {@code command} and adds it under the root (merging with a same-named command). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses {@code input} and runs the command of the node it ends at.
     *
     * @return the command's result
     * @throws CommandSyntaxException for an unknown command, a bad argument, extra words, or input
     *         ending at a node without a command; also anything the command itself throws
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.split(" ", -1);
        Walk<S> walk = walk(input, words, words.length);
        Command<S> command = walk.node.getCommand();
        if (command == null)
            throw new CommandSyntaxException("Incomplete command, expected " + usage(walk.node),
                    input, input.length());
        return command.run(new CommandContext<>(source, input, walk.arguments));
    }

    /**
     * Completions for the last (possibly empty) word of {@code input}: the literal children whose
     * text starts with it (ignoring case) and whatever the argument children's providers offer.
     * Empty if the words before it do not parse.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        String[] words = input.split(" ", -1);
        Walk<S> walk;
        try {
            walk = walk(input, words, words.length - 1);
        } catch (CommandSyntaxException e) {
            return Suggestions.empty();
        }
        CommandContext<S> context = new CommandContext<>(source, input, walk.arguments);
        List<CompletableFuture<Suggestions>> parts = new ArrayList<>();
        for (CommandNode<S> child : walk.node.getChildren()) {
            SuggestionsBuilder builder = new SuggestionsBuilder(input, walk.cursor);
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase()))
                    builder.suggest(literal.getLiteral());
                parts.add(builder.buildFuture());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                SuggestionProvider<S> provider = argument.getCustomSuggestions();
                if (provider == null) continue;
                try {
                    parts.add(provider.getSuggestions(context, builder)
                            .exceptionally(t -> new Suggestions(List.of())));
                } catch (CommandSyntaxException e) {
                    // A provider that cannot suggest contributes nothing.
                }
            }
        }
        return CompletableFuture.allOf(parts.toArray(new CompletableFuture<?>[0]))
                .thenApply(v -> Suggestions.merge(parts.stream().map(CompletableFuture::join).toList()));
    }

    /** The node reached after the first {@code count} words, the arguments parsed on the way, and where word {@code count} starts. */
    private record Walk<S>(CommandNode<S> node, Map<String, Object> arguments, int cursor) {}

    private Walk<S> walk(String input, String[] words, int count) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new LinkedHashMap<>();
        int cursor = 0;
        for (int i = 0; i < count; i++) {
            node = step(node, words[i], input, cursor, arguments);
            cursor += words[i].length() + 1;
        }
        return new Walk<>(node, arguments, cursor);
    }

    /** Picks the child of {@code node} that {@code word} (starting at {@code cursor}) selects. */
    private CommandNode<S> step(CommandNode<S> node, String word, String input, int cursor,
                                Map<String, Object> arguments) throws CommandSyntaxException {
        int end = cursor + word.length();
        if (node == root) {
            if (root.getChild(word) instanceof LiteralCommandNode<S> command) return command;
            throw new CommandSyntaxException(word.isEmpty() ? "Expected a command" : "Unknown command '" + word + "'",
                    input, end);
        }
        if (node.getChildren().isEmpty())
            throw new CommandSyntaxException((word.isEmpty() ? "Unexpected space" : "Unexpected argument '" + word + "'")
                    + ": '" + input.substring(0, cursor - 1) + "' takes no further arguments", input, end);
        if (word.isEmpty())
            throw new CommandSyntaxException("Expected " + usage(node), input, end);
        if (node.getChild(word) instanceof LiteralCommandNode<S> literal) return literal;
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument)) continue;
            try {
                arguments.put(argument.getName(), argument.getType().parse(word));
                return argument;
            } catch (CommandSyntaxException e) {
                if (firstError == null)
                    firstError = new CommandSyntaxException(e.getRawMessage() + " for " + argument.getUsageText(),
                            input, end);
            }
        }
        if (firstError != null) throw firstError;
        throw new CommandSyntaxException("Unknown argument '" + word + "', expected " + usage(node), input, end);
    }

    /** {@code "one of: a, b, <c>"} or {@code "a"} for the children of {@code node}. */
    private static String usage(CommandNode<?> node) {
        StringJoiner names = new StringJoiner(", ");
        for (CommandNode<?> child : node.getChildren()) names.add(child.getUsageText());
        return node.getChildren().size() == 1 ? names.toString() : "one of: " + names;
    }
}
