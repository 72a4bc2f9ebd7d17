/* Stand-in for Minecraft 26.2's Style (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour, bold, underline and click/hover events of a text run. */
public record Style(Integer color, boolean bold, boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, false, null, null);

    public Style withColor(ChatFormatting format) {
        return new Style(format.getColor(), bold, underlined, clickEvent, hoverEvent);
    }

    public Style withBold(boolean value) {
        return new Style(color, value, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(boolean value) {
        return new Style(color, bold, value, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, bold, underlined, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, bold, underlined, clickEvent, event);
    }

    public Style applyFormat(ChatFormatting format) {
        return format == ChatFormatting.BOLD ? withBold(true) : withColor(format);
    }
}
