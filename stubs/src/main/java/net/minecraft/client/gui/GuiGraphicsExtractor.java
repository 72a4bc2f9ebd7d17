/* Stand-in for Minecraft 26.2's GuiGraphicsExtractor (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Collects what a screen draws in one frame: filled rectangles and the tooltip. */
public class GuiGraphicsExtractor {
    private final List<Fill> fills = new ArrayList<>();
    private List<Component> tooltip;

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltip = List.copyOf(lines);
    }

    public List<Fill> fills() {
        return fills;
    }

    /** The tooltip set during this frame, or null. */
    public List<Component> tooltip() {
        return tooltip;
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }
}
