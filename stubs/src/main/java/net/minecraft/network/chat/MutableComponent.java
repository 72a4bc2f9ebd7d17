/* Stand-in for Minecraft 26.2's MutableComponent (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style;

    MutableComponent(String contents, Style style) {
        this.contents = contents;
        this.style = style;
    }

    @Override
    public String contents() {
        return contents;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return this;
    }

    /**
     * Gives the plain text with siblings, unlike Minecraft, whose toString shows contents, style
     * and siblings in a debug form.
     */
    @Override
    public String toString() {
        return getString();
    }
}
