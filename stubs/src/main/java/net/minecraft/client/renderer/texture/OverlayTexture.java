/* Stand-in for Minecraft 26.2's OverlayTexture (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.renderer.texture;

/** Packs the white-flash (u) and red-hurt (v) overlay coordinates into one int. */
public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }

    public static int u(float whiteOverlayProgress) {
        return (int) (whiteOverlayProgress * 15.0F);
    }

    public static int v(boolean hurt) {
        return hurt ? 3 : 10;
    }
}
