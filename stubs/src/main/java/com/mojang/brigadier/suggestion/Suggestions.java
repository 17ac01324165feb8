// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/** An immutable list of completions. */
public final class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());

    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** All suggestions of {@code parts}, without duplicates, sorted by text ignoring case. */
    public static Suggestions merge(Collection<Suggestions> parts) {
        // Unlike Brigadier's merge, which also takes the command and widens every suggestion to
        // one common range, this keeps each suggestion's own start.
        Set<Suggestion> all = new LinkedHashSet<>();
        for (Suggestions part : parts) all.addAll(part.list);
        List<Suggestion> sorted = new ArrayList<>(all);
        sorted.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        return sorted.isEmpty() ? EMPTY : new Suggestions(sorted);
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
