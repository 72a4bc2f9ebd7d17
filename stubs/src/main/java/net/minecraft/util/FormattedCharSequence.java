/* Stand-in for Minecraft 26.2's FormattedCharSequence (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.util;

/** One laid-out run of text, as Font.split and Component.getVisualOrderText give it. */
public interface FormattedCharSequence {
    /** The characters of this run, in order. */
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
