/* Stand-in for Minecraft 26.2's ChatFormatting (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA(0x00AAAA),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    WHITE(0xFFFFFF),
    BOLD(-1);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public boolean isColor() {
        return color >= 0;
    }

    public Integer getColor() {
        return isColor() ? color : null;
    }
}
