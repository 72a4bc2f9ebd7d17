/*
 * Paints a 64 by 32 texture in code and registers it with the client texture manager under ID
 * before uploading it. register fills rectangles of the image from a fixed palette: eye parts
 * along the top strip, brow and mouth swatches below, and a shaded skin patch. Each swatch is a
 * base fill followed by smaller fills or single pixels, so the order of calls decides what shows.
 * Pixels outside these swatches are never written.
 */
package dev.peltevan.fabric.render;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public final class VillagerDetailTexture {
    // peltevan:textures/...
    public static final Identifier ID = Identifier.fromNamespaceAndPath(
            "peltevan",
            "textures/entity/villager/detail_atlas.png"
    );

    private VillagerDetailTexture() {
    }

    /**
     * Needs Minecraft.getInstance() to be ready, and must run before anything renders with ID.
     */
    public static void register() {
        NativeImage image = new NativeImage(64, 32, false);

        // Palette as ARGB ints passed straight to setPixel.
        int skin = 0xFFBE886C;
        int skinLight = 0xFFD39A7B;
        int skinShadow = 0xFF9B6651;
        int skinDeep = 0xFF70483B;
        int socket = 0xFF4B3028;
        int sclera = 0xFFF4F0E7;
        int scleraShadow = 0xFFD7D0C4;
        int irisDark = 0xFF075B24;
        int iris = 0xFF13A83E;
        int irisLight = 0xFF58DC75;
        int pupil = 0xFF102018;
        int white = 0xFFFFFFFF;
        int brow = 0xFF362219;
        int browLight = 0xFF4C3022;
        int mouthDeep = 0xFF321B1E;
        int lip = 0xFF754337;
        int teeth = 0xFFEEE2D2;
        int teethShadow = 0xFFC9B9AA;
        int tongue = 0xFFB85F64;
        int tongueShadow = 0xFF873F49;

        // Eye parts
        fill(image, 0, 0, 8, 8, skin);
        // Single pixels after the base fill shade the 8 by 8 skin tile; placed before the fill
        // they would be painted over.
        pixel(image, 1, 1, skinLight);
        pixel(image, 6, 2, skinShadow);
        pixel(image, 2, 6, skinShadow);
        pixel(image, 5, 6, skinLight);

        // An 8 by 4 socket swatch with a 6 by 2 deeper inset one pixel in.
        fill(image, 8, 0, 8, 4, socket);
        fill(image, 9, 1, 6, 2, skinDeep);

        // Sclera swatch whose bottom row and two top corners are overwritten with the shadow tone.
        fill(image, 16, 0, 8, 4, sclera);
        fill(image, 16, 3, 8, 1, scleraShadow);
        pixel(image, 16, 0, scleraShadow);
        pixel(image, 23, 0, scleraShadow);

        // A 4 by 4 iris with a 2 by 2 centre and one light pixel, then a 4 by 4 pupil and a 2 by 2
        // white highlight.
        fill(image, 24, 0, 4, 4, irisDark);
        fill(image, 25, 1, 2, 2, iris);
        pixel(image, 25, 1, irisLight);
        fill(image, 28, 0, 4, 4, pupil);
        fill(image, 32, 0, 2, 2, white);

        // Brow and mouth
        fill(image, 0, 8, 8, 4, skinDeep);
        // Rows 8 to 11 hold brow and mouth swatches; each base fill is followed by a one-pixel
        // stripe that overwrites one of its rows.
        fill(image, 0, 8, 8, 1, brow);
        fill(image, 8, 8, 8, 4, skinShadow);
        fill(image, 8, 10, 8, 1, skinDeep);
        fill(image, 16, 8, 8, 4, brow);
        fill(image, 16, 8, 8, 1, browLight);
        fill(image, 24, 8, 4, 4, mouthDeep);
        fill(image, 28, 8, 4, 4, lip);
        fill(image, 32, 8, 4, 4, teeth);
        fill(image, 32, 11, 4, 1, teethShadow);
        fill(image, 36, 8, 4, 4, tongue);
        fill(image, 36, 11, 4, 1, tongueShadow);

        // Shaded skin patch
        fill(image, 40, 8, 8, 8, skin);
        // The top row is lightened and the bottom two rows shaded on the 8 by 8 patch at x 40..47,
        // y 8..15.
        fill(image, 40, 8, 8, 1, skinLight);
        fill(image, 40, 14, 8, 2, skinShadow);

        // The supplier provides the texture's debug label.
        DynamicTexture texture = new DynamicTexture(
                () -> "Better Villager Animations villager detail atlas",
                image
        );
        // All painting is finished by this point, so one upload carries every pixel set above.
        Minecraft.getInstance().getTextureManager().register(ID, texture);
        texture.upload();
    }

    /**
     * Fills the half-open rectangle [x, x+width) by [y, y+height); a zero or negative size writes
     * nothing.
     */
    private static void fill(NativeImage image, int x, int y, int width, int height, int argb) {
        for (int py = y; py < y + height; py++) {
            for (int px = x; px < x + width; px++) {
                image.setPixel(px, py, argb);
            }
        }
    }

    private static void pixel(NativeImage image, int x, int y, int argb) {
        image.setPixel(x, y, argb);
    }
}
