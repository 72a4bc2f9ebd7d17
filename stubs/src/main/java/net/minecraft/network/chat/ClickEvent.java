/* Stand-in for Minecraft 26.2's ClickEvent (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.network.chat;

public interface ClickEvent {
    /** Puts the command into the chat box when clicked. */
    record SuggestCommand(String command) implements ClickEvent {
    }
}
