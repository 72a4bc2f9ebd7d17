/* Stand-in for Minecraft 26.2's HoverEvent (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
