// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException.
package com.mojang.brigadier.exceptions;

/**
 * A parse or usage error. When the input and cursor are known, {@link #getMessage()} appends a
 * short excerpt of the input ending at the cursor, e.g. {@code "Invalid integer 'x' at position 14: ... command x<--[HERE]"}
 * for the input {@code "some command x"}.
 */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String rawMessage;
    private final String input;
    private final int cursor;

    /** An error without a position in the input. */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** An error at {@code cursor} (a character index) in {@code input}. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message without the input excerpt. */
    public String getRawMessage() {
        return rawMessage;
    }

    /** The input the error refers to, or null. */
    public String getInput() {
        return input;
    }

    /** The character index of the error in {@link #getInput()}, or -1. */
    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int at = Math.min(cursor, input.length());
        int from = Math.max(0, at - 10);
        return rawMessage + " at position " + at + ": " + (from > 0 ? "..." : "")
                + input.substring(from, at) + "<--[HERE]";
    }
}
