/*
 * Draws a camera-facing speech bubble above a villager while it has dialogue to show. The public
 * render method samples VillagerDialogueTracker for the current frame and sizes the card from the
 * fully wrapped message, so the card does not grow while text types out. It submits the shadow,
 * the nine-slice frame and the pointer on a background queue, then the revealed lines and an
 * optional caret on the main queue. All of this happens inside one pushed pose that is popped at
 * the end.
 */
package dev.peltevan.fabric.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.peltevan.fabric.interaction.VillagerDialogueTracker;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.npc.villager.Villager;

import org.joml.Matrix4f;

public final class VillagerSpeechBubbleRenderer {
    /**
     * Packed block and sky light at maximum, so the bubble ignores world lighting.
     */
    private static final int FULL_BRIGHT = 0x00f000f0;
    /**
     * Converts font pixels to world units; frame.scale() multiplies it for grow and shrink
     * effects.
     */
    private static final float PIXEL_SCALE = 0.0095F;
    /**
     * Depths separate the shadow (-0.24), frame (-0.12) and pointer (-0.10) so the layers never
     * share a plane.
     */
    private static final float SHADOW_Z = -0.24F;
    private static final float FRAME_Z = -0.12F;
    private static final float POINTER_Z = -0.10F;
    private static final int MESSAGE_RGB = 0x00f5f7fa;
    /**
     * Wrap width in font pixels, used for both the full and the revealed message.
     */
    private static final int MAX_TEXT_WIDTH = 148;

    private VillagerSpeechBubbleRenderer() {
    }

    public static void render(
            Villager villager,
            float tickDelta,
            PoseStack matrices,
            SubmitNodeCollector commandQueue,
            CameraRenderState cameraState) {
        Minecraft client = Minecraft.getInstance();
        // Nothing is drawn without a local player, for hidden, baby or sleeping villagers, or
        // while the rare-offer display is showing for this villager.
        if (client.player == null
                || villager.isInvisible()
                || villager.isBaby()
                || villager.isSleeping()
                || RareVillagerOfferRenderer.isOfferVisible(villager, tickDelta)) {
            return;
        }

        VillagerDialogueTracker.DialogueFrame frame = VillagerDialogueTracker.sample(villager, tickDelta);
        // Near-zero alpha is treated as invisible to avoid submitting geometry that cannot be
        // seen.
        if (!frame.visible() || frame.alpha() <= 0.01F) {
            return;
        }

        Font textRenderer = client.font;
        String fullMessage = frame.message();
        // Clamped so substring stays in range when the tracker reports more characters than the
        // message has.
        int revealCount = Math.min(fullMessage.length(), frame.visibleCharacters());
        String visibleMessage = fullMessage.substring(0, revealCount);

        // Layout comes from the full message, so the card size stays fixed during the typing
        // reveal.
        List<FormattedCharSequence> fullLines = textRenderer.split(Component.literal(fullMessage), MAX_TEXT_WIDTH);
        List<FormattedCharSequence> visibleLines = visibleMessage.isEmpty()
                ? List.of()
                : textRenderer.split(Component.literal(visibleMessage), MAX_TEXT_WIDTH);
        // At least one line, so an empty message still gets a one-line card.
        int lineCount = Math.max(1, fullLines.size());
        // The fallback of 64 applies only when wrapping yields no lines.
        int widestLine = fullLines.stream()
                .mapToInt(textRenderer::width)
                .max()
                .orElse(64);

        // Text width plus 52 px of padding, clamped to 116..204; for example, widest 100 gives
        // 152, and widest 40 gives 92, raised to 116.
        float cardWidth = Math.max(116.0F, Math.min(204.0F, widestLine + 52.0F));
        float left = -cardWidth * 0.5F;
        float right = cardWidth * 0.5F;
        float bottom = 8.0F;
        // The card grows upward from a fixed bottom; two lines give a height of 46, so top is -38.
        float top = bottom - (lineCount * 10.0F + 26.0F);
        float textX = left + 26.0F;
        float textY = top + 13.0F;

        matrices.pushPose();
        // Places the bubble 0.42 above the villager's bounding box, plus the tracker's bobbing
        // offset.
        matrices.translate(0.0D, villager.getBbHeight() + 0.42F + frame.verticalOffset(), 0.0D);
        matrices.mulPose(cameraState.orientation);
        float scale = PIXEL_SCALE * frame.scale();
        // The negative Y scale flips the font's y-down coordinates so text reads upright in the
        // world.
        matrices.scale(scale, -scale, scale);

        // Background pieces go on the lower-ordered queue so they are submitted before the text.
        OrderedSubmitNodeCollector backgroundQueue = backgroundQueue(commandQueue);
        // Drop shadow extends 2 px past the sides and 3 px below; its alpha is 82 at full fade,
        // for example 41 at alpha 0.5.
        backgroundQueue.submitCustomGeometry(
                matrices,
                RenderTypes.textBackground(),
                (entry, vertexConsumer) -> drawQuad(
                        vertexConsumer,
                        entry.pose(),
                        left - 2.0F,
                        top + 2.0F,
                        right + 2.0F,
                        bottom + 3.0F,
                        SHADOW_Z,
                        0,
                        0,
                        0,
                        Math.round(frame.alpha() * 82.0F)));
        renderDialogueFrame(
                backgroundQueue,
                matrices,
                VillagerDialogueFrameTextures.frame(),
                left,
                top,
                right,
                bottom,
                frame.alpha());
        // The pointer is 18 px wide and spans from 4 px inside the card's bottom edge to 10 px
        // below it, using the whole pointer texture.
        backgroundQueue.submitCustomGeometry(
                matrices,
                RenderTypes.entityTranslucent(VillagerDialogueFrameTextures.pointer()),
                (entry, vertexConsumer) -> renderTexturedQuad(
                        vertexConsumer,
                        entry.pose(),
                        -9.0F,
                        bottom - 4.0F,
                        9.0F,
                        bottom + 10.0F,
                        0.0F,
                        0.0F,
                        1.0F,
                        1.0F,
                        POINTER_Z,
                        opacity(frame.alpha())));

        // Only the revealed text is drawn, line by line, at 10 px steps from textY.
        for (int index = 0; index < visibleLines.size(); index++) {
            commandQueue.submitText(
                    matrices,
                    textX,
                    textY + index * 10.0F,
                    visibleLines.get(index),
                    false,
                    Font.DisplayMode.SEE_THROUGH,
                    FULL_BRIGHT,
                    colorWithAlpha(MESSAGE_RGB, frame.alpha()),
                    0,
                    0);
        }

        // The caret sits 1 px after the last revealed line, or at the start of the first line when
        // nothing is revealed yet.
        if (frame.typing()) {
            int lastLineIndex = Math.max(0, visibleLines.size() - 1);
            float caretX = textX
                    + (visibleLines.isEmpty() ? 0.0F : textRenderer.width(visibleLines.get(lastLineIndex)))
                    + 1.0F;
            commandQueue.submitText(
                    matrices,
                    caretX,
                    textY + lastLineIndex * 10.0F,
                    Component.literal("▏").getVisualOrderText(),
                    false,
                    Font.DisplayMode.SEE_THROUGH,
                    FULL_BRIGHT,
                    colorWithAlpha(frame.accentRgb(), frame.alpha()),
                    0,
                    0);
        }

        // Pairs with pushPose above; skipping it would leak the transform into later entity
        // rendering.
        matrices.popPose();
    }

    private static void renderDialogueFrame(
            OrderedSubmitNodeCollector commandQueue,
            PoseStack matrices,
            Identifier texture,
            float left,
            float top,
            float right,
            float bottom,
            float alpha) {
        // Corners are capped at 23x14 px but shrink on small cards; for example, a one-line card
        // (36 px tall) gives min(14, 14.4) = 14.
        float cornerWidth = Math.min(23.0F, (right - left) * 0.22F);
        float cornerHeight = Math.min(14.0F, (bottom - top) * 0.40F);
        // Four slice lines per axis split the texture into a nine-slice grid so the corners keep their size.
        float[] x = {
                left,
                left + cornerWidth,
                right - cornerWidth,
                right };
        float[] y = {
                top,
                top + cornerHeight,
                bottom - cornerHeight,
                bottom };
        // Texture-space slice lines matching x and y, so corner regions map to 12% of the width
        // and 32% of the height.
        float[] u = {
                0.0F,
                0.12F,
                0.88F,
                1.0F };
        float[] v = {
                0.0F,
                0.32F,
                0.68F,
                1.0F };

        commandQueue.submitCustomGeometry(matrices, RenderTypes.entityTranslucent(texture), (entry, vertexConsumer) -> {
            Matrix4f matrix = entry.pose();
            // Emits the nine cells row by row; the edge and centre cells stretch while the corners
            // keep a fixed size.
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    renderTexturedQuad(
                            vertexConsumer,
                            matrix,
                            x[column],
                            y[row],
                            x[column + 1],
                            y[row + 1],
                            u[column],
                            v[row],
                            u[column + 1],
                            v[row + 1],
                            FRAME_Z,
                            opacity(alpha));
                }
            }
        });
    }

    /**
     * Emits one quad in the order top-left, bottom-left, bottom-right, top-right, with white
     * vertex color so the texture shows unchanged except for alpha.
     */
    private static void renderTexturedQuad(
            VertexConsumer vertexConsumer,
            Matrix4f matrix,
            float left,
            float top,
            float right,
            float bottom,
            float minU,
            float minV,
            float maxU,
            float maxV,
            float z,
            int alpha) {
        vertexConsumer.addVertex(matrix, left, top, z).setColor(255, 255, 255, alpha).setUv(minU, minV)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(0.0F, 0.0F, 1.0F);
        vertexConsumer.addVertex(matrix, left, bottom, z).setColor(255, 255, 255, alpha).setUv(minU, maxV)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(0.0F, 0.0F, 1.0F);
        vertexConsumer.addVertex(matrix, right, bottom, z).setColor(255, 255, 255, alpha).setUv(maxU, maxV)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(0.0F, 0.0F, 1.0F);
        vertexConsumer.addVertex(matrix, right, top, z).setColor(255, 255, 255, alpha).setUv(maxU, minV)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(0.0F, 0.0F, 1.0F);
    }

    /**
     * Maps 0..1 alpha to a 0..255 byte, clamping out-of-range input.
     */
    private static int opacity(float alpha) {
        return Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
    }

    /**
     * Untextured quad carrying only position, color and light, matching the text-background render
     * type used for the shadow.
     */
    private static void drawQuad(
            VertexConsumer vertexConsumer,
            Matrix4f matrix,
            float left,
            float top,
            float right,
            float bottom,
            float z,
            int red,
            int green,
            int blue,
            int alpha) {
        vertexConsumer.addVertex(matrix, left, top, z).setColor(red, green, blue, alpha).setLight(FULL_BRIGHT);
        vertexConsumer.addVertex(matrix, left, bottom, z).setColor(red, green, blue, alpha).setLight(FULL_BRIGHT);
        vertexConsumer.addVertex(matrix, right, bottom, z).setColor(red, green, blue, alpha).setLight(FULL_BRIGHT);
        vertexConsumer.addVertex(matrix, right, top, z).setColor(red, green, blue, alpha).setLight(FULL_BRIGHT);
    }

    private static int colorWithAlpha(int rgb, float alpha) {
        // Opacity never drops below 4; for example, alpha 0 with MESSAGE_RGB packs to 0x04f5f7fa.
        int opacity = Math.max(4, Math.min(255, Math.round(alpha * 255.0F)));
        return (opacity << 24) | (rgb & 0x00ffffff);
    }

    private static OrderedSubmitNodeCollector backgroundQueue(SubmitNodeCollector commandQueue) {
        // Uses order -1 when the collector supports ordering; otherwise, backgrounds share the
        // same collector as the text.
        return commandQueue instanceof SubmitNodeStorage ordered ? ordered.order(-1) : commandQueue;
    }
}
