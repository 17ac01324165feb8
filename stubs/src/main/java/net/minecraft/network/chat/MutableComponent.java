// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** A literal text or a translation key, plus the formattings applied to it. */
public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private final List<ChatFormatting> style = new ArrayList<>();
    protected MutableComponent(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }
    /**
     * Appends to a list, so a repeated formatting counts twice and order matters for equals;
     * vanilla merges formattings into one Style.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        style.add(format);
        return this;
    }
    @Override public String getString() { return translatable ? Language.getInstance().getOrDefault(text) : text; }
    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && text.equals(c.text) && translatable == c.translatable && style.equals(c.style);
    }
    @Override public int hashCode() { return Objects.hash(text, translatable, style); }
    @Override public String toString() { return (translatable ? "translation{key='" : "literal{") + text + (translatable ? "'}" : "}") + (style.isEmpty() ? "" : style); }
}
