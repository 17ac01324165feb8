// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Parses one space-free word of input into a value. (The real interface reads from a
 * StringReader; this stand-in only ever handles single words, so it takes the word itself.)
 */
public interface ArgumentType<T> {
    /** Parses {@code word}, which is never empty and contains no space. */
    T parse(String word) throws CommandSyntaxException;
}
