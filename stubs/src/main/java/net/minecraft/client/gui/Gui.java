/* Stand-in for Minecraft 26.2's Gui (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

/** The in-game overlay; it holds the open screen. */
public class Gui {
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }
}
