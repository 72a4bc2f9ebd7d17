/* Stand-in for Minecraft 26.2's MouseButtonEvent (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.input;

/** A mouse button press at a GUI position. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
}
