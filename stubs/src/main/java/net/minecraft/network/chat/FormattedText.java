/* Stand-in for Minecraft 26.2's FormattedText (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.network.chat;

/** Text that can be measured and wrapped. */
public interface FormattedText {
    String getString();
}
