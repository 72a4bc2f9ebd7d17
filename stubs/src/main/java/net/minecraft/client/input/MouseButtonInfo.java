/* Stand-in for Minecraft 26.2's MouseButtonInfo (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.input;

/** Which mouse button, and the modifier keys held with it. */
public record MouseButtonInfo(int button, int modifiers) {
}
