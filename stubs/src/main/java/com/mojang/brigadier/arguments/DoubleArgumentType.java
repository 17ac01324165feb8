// Stand-in for Brigadier's com.mojang.brigadier.arguments.DoubleArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * A plain decimal number ({@code -?digits[.digits]}, also {@code .5} and {@code 1.}) within
 * {@code [minimum, maximum]}. Exponents, NaN and Infinity are rejected.
 */
public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg() {
        return doubleArg(-Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min) {
        return doubleArg(min, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        double value;
        try {
            if (!word.matches("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)")) throw new NumberFormatException();
            value = Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid double '" + word + "'");
        }
        if (value < minimum)
            throw new CommandSyntaxException("Double must not be less than " + minimum + ", found " + value);
        if (value > maximum)
            throw new CommandSyntaxException("Double must not be more than " + maximum + ", found " + value);
        return value;
    }

    @Override
    public String toString() {
        // This stub always prints both bounds as doubleArg(min, max), whereas Brigadier prints
        // double(), double(min) or double(min, max) depending on which bounds are at their
        // defaults.
        return "doubleArg(" + minimum + ", " + maximum + ")";
    }
}
