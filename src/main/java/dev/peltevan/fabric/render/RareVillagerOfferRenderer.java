/*
 * Draws a floating trade card above a villager's head. A scheduler decides, for each villager and
 * game tick, whether the card shows and how faded, bobbing and scaled it is, and a catalog picks
 * which offer fills it. render repeats the gating of isOfferVisible, then lays out a wrapped sales
 * pitch, an item line and a price line. It submits background quads, a nine-slice profession
 * frame, an item slot and an icon inside one pushed pose. Layout is in pixel units centred on x =
 * 0, and the pose is scaled by PIXEL_SCALE times the pulse scale, so every offset is in those
 * units.
 */
package dev.peltevan.fabric.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.peltevan.animation.villager.VillagerOfferCatalog;
import dev.peltevan.animation.villager.VillagerOfferScheduler;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix4f;

public final class RareVillagerOfferRenderer {
    /**
     * Used as the packed light for every vertex, text and item submit in this class, so the card's
     * brightness does not follow the world light around the villager.
     */
    private static final int FULL_BRIGHT = 15728880;
    /**
     * World units per layout pixel before the pulse scale; e.g. the widest 224-pixel card spans
     * 224 × 0.0105 ≈ 2.35 blocks at pulse scale 1.
     */
    private static final float PIXEL_SCALE = 0.0105F;
    /**
     * Depths of the stacked layers, rising from the shadow through the panel, accent strip, frame
     * and item slot; the flat icon uses 0.14 and the 3D item 0.12, so layers drawn over one
     * another never share a depth.
     */
    private static final float SHADOW_Z = -0.24F;
    private static final float PANEL_Z = -0.18F;
    private static final float ACCENT_Z = -0.12F;
    private static final float FRAME_Z = -0.04F;
    private static final float ITEM_SLOT_Z = 0.02F;
    /**
     * Colours are 0xRRGGBB; the panel colour is split into channels by red, green and blue, and
     * text colours get an alpha byte from colorWithAlpha.
     */
    private static final int PANEL_RGB = 0x17120F;
    private static final int TEXT_RGB = 0xFFF7ED;
    private static final int PRICE_RGB = 0x66E38B;
    /**
     * Width in font pixels at which the sales pitch wraps; a full-width line gives 186 + 28 = 214,
     * inside the 224 cap on card width.
     */
    private static final int MAX_PITCH_WIDTH = 186;

    private RareVillagerOfferRenderer() {
    }

    /**
     * Runs the same checks and scheduler sample as render without choosing an offer, and returns
     * true exactly when render would pass its alpha check; render can still draw nothing if the
     * catalog gives no offer or the item id resolves to air.
     */
    public static boolean isOfferVisible(Villager villager, float tickDelta) {
        // No card while this villager's purchase animation plays.
        if (VillagerPhysicalTradeStateStore.isPurchaseAnimating(villager)) {
            return false;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.player == null || villager.isInvisible() || villager.isBaby() || villager.isSleeping()) {
            return false;
        }

        // The profession id and the UUID-derived key together form the schedule key, so each
        // villager gets its own pulse timing for each profession.
        String professionId = villager.getVillagerData().profession().getRegisteredName();
        long entityKey = entityKey(villager);
        long scheduleKey = VillagerOfferScheduler.scheduleKey(entityKey, professionId);
        boolean forcePreview = isDebugFixture(villager);
        boolean eligible = VillagerOfferCatalog.supports(professionId);

        // Preview fixtures sample on the villager's own tick count instead of world game time, and
        // the sampler is also told to force the preview.
        VillagerOfferScheduler.OfferPulse pulse = VillagerOfferScheduler.sample(
                scheduleKey,
                forcePreview ? villager.tickCount : villager.level().getGameTime(),
                tickDelta,
                villager.distanceToSqr(client.player),
                eligible,
                forcePreview
        );
        // Same 0.01 cut-off as render; at that alpha the panel would round to 2 of 255.
        return pulse.visible() && pulse.alpha() > 0.01F;
    }

    /**
     * Every early return happens before the pose push, and the single push is popped at the end,
     * so the caller's pose stack stays balanced on every path.
     */
    public static void render(Villager villager,
                              float tickDelta,
                              PoseStack matrices,
                              SubmitNodeCollector commandQueue,
                              CameraRenderState cameraState) {
        if (VillagerPhysicalTradeStateStore.isPurchaseAnimating(villager)) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.player == null || villager.isInvisible() || villager.isBaby() || villager.isSleeping()) {
            return;
        }

        String professionId = villager.getVillagerData().profession().getRegisteredName();
        boolean eligible = VillagerOfferCatalog.supports(professionId);
        long entityKey = entityKey(villager);
        long scheduleKey = VillagerOfferScheduler.scheduleKey(entityKey, professionId);
        boolean forcePreview = isDebugFixture(villager);

        VillagerOfferScheduler.OfferPulse pulse = VillagerOfferScheduler.sample(
                scheduleKey,
                forcePreview ? villager.tickCount : villager.level().getGameTime(),
                tickDelta,
                villager.distanceToSqr(client.player),
                eligible,
                forcePreview
        );
        if (!pulse.visible() || pulse.alpha() <= 0.01F) {
            return;
        }

        // Selection is keyed on the villager and the pulse's cycle index; a null spec means there
        // is nothing to show.
        VillagerOfferCatalog.OfferSpec offer = VillagerOfferCatalog.select(
                professionId,
                entityKey,
                pulse.cycleIndex()
        );
        if (offer == null) {
            return;
        }
        // Identifier.parse treats an id without a namespace as a minecraft one; an id that
        // resolves to air is skipped.
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(offer.itemId()));
        if (item == Items.AIR) {
            return;
        }

        // The stack carries the offer count; it feeds the 3D item model, while the " ×count"
        // suffix puts the count in the item line text.
        ItemStack displayStack = new ItemStack(item, offer.count());
        Component pitch = Component.literal(offer.salesLine());
        Component itemLine = displayStack.getHoverName().copy()
                .append(Component.literal(" ×" + offer.count()));
        // Only exactly 1 uses the singular, so 0 and 3 both read "emeralds".
        Component priceLine = Component.literal(offer.emeraldCost()
                + (offer.emeraldCost() == 1 ? " emerald" : " emeralds"));
        Font textRenderer = client.font;
        // The widest wrapped line drives card width, with 96 used when splitting yields no lines.
        List<FormattedCharSequence> pitchLines = textRenderer.split(pitch, MAX_PITCH_WIDTH);
        int pitchWidth = pitchLines.stream().mapToInt(textRenderer::width).max().orElse(96);
        int itemWidth = textRenderer.width(itemLine);
        int priceWidth = textRenderer.width(priceLine);

        // Width is the largest of 176, pitch + 28 and item or price text + 68 (that text starts 63
        // pixels in, after the slot), capped at 224; e.g. item text 170 wide gives 238, cut to
        // 224, while short text stays at 176.
        float cardWidth = Math.max(176.0F, Math.max(
                pitchWidth + 28.0F,
                Math.max(itemWidth + 68.0F, priceWidth + 68.0F)
        ));
        cardWidth = Math.min(224.0F, cardWidth);
        float left = -cardWidth * 0.5F;
        float right = cardWidth * 0.5F;
        // Extra pitch lines grow the card upward: pitchTop = -35 - (n-1)·10 and itemTop = pitchTop
        // + 10n + 6, so for n of 1 or more the item row stays at -19, the price at 0 and the
        // bottom at 19.
        float pitchTop = -35.0F - Math.max(0, pitchLines.size() - 1) * 10.0F;
        float itemTop = pitchTop + pitchLines.size() * 10.0F + 6.0F;
        float priceY = itemTop + 19.0F;
        float bottom = itemTop + 38.0F;
        float itemTextX = left + 63.0F;

        matrices.pushPose();
        // Raises the origin by the villager's height plus 0.58 blocks, plus the pulse bob, then
        // turns it to face the camera.
        matrices.translate(0.0, villager.getBbHeight() + 0.58F + pulse.bob(), 0.0);
        matrices.mulPose(cameraState.orientation);
        float scale = PIXEL_SCALE * pulse.scale();
        // The negative y makes layout y grow downward, as the offsets above assume.
        matrices.scale(scale, -scale, scale);

        // Alphas below all scale with the pulse: panel up to 216, accent 246 and shadow 92 out of
        // 255.
        OrderedSubmitNodeCollector backgroundQueue = backgroundQueue(commandQueue);
        int panelAlpha = Math.round(216.0F * pulse.alpha());
        int accentAlpha = Math.round(246.0F * pulse.alpha());
        // Shadow 2 pixels past the panel, then the panel, a 2.5-pixel accent strip in the offer's
        // colour, then a two-step tail under the bottom edge on x = 0 (12 then 7 pixels wide, 3
        // tall each) pointing down at the villager.
        backgroundQueue.submitCustomGeometry(matrices, RenderTypes.textBackground(), (entry, panel) -> {
            Matrix4f matrix = entry.pose();
            drawQuad(panel, matrix, left - 2.0F, pitchTop + 2.0F, right + 2.0F, bottom + 3.0F,
                    SHADOW_Z, 0, 0, 0, Math.round(92.0F * pulse.alpha()));
            drawQuad(panel, matrix, left, pitchTop, right, bottom, PANEL_Z,
                    red(PANEL_RGB), green(PANEL_RGB), blue(PANEL_RGB), panelAlpha);
            drawQuad(panel, matrix, left, pitchTop, left + 2.5F, bottom, ACCENT_Z,
                    red(offer.accentRgb()), green(offer.accentRgb()), blue(offer.accentRgb()), accentAlpha);
            drawQuad(panel, matrix, -6.0F, bottom, 6.0F, bottom + 3.0F, PANEL_Z,
                    red(PANEL_RGB), green(PANEL_RGB), blue(PANEL_RGB), panelAlpha);
            drawQuad(panel, matrix, -3.5F, bottom + 3.0F, 3.5F, bottom + 6.0F, PANEL_Z,
                    red(PANEL_RGB), green(PANEL_RGB), blue(PANEL_RGB), panelAlpha);
        });

        // The frame reaches 8 pixels past the panel on every side, and its texture is chosen by
        // the profession.
        renderProfessionFrame(backgroundQueue, matrices, professionFrame(professionId),
                left - 8.0F, pitchTop - 8.0F, right + 8.0F, bottom + 8.0F, pulse.alpha());
        // A 36 by 36 slot starting 21 pixels in, centred at left + 39, itemTop + 18, the same
        // centre the flat icon and the 3D item use.
        renderItemSlot(backgroundQueue, matrices,
                left + 21.0F, itemTop, left + 57.0F, itemTop + 36.0F, pulse.alpha());

        // Each wrapped line sits 10 pixels below the previous one, starting 6 pixels under the
        // panel top.
        for (int index = 0; index < pitchLines.size(); index++) {
            commandQueue.submitText(matrices, left + 10.0F, pitchTop + 6.0F + index * 10.0F,
                    pitchLines.get(index), false, Font.DisplayMode.SEE_THROUGH, FULL_BRIGHT,
                    colorWithAlpha(TEXT_RGB, pulse.alpha()), 0, 0);
        }
        commandQueue.submitText(matrices, itemTextX, itemTop + 6.0F,
                itemLine.getVisualOrderText(), false, Font.DisplayMode.SEE_THROUGH, FULL_BRIGHT,
                colorWithAlpha(TEXT_RGB, pulse.alpha()), 0, 0);
        commandQueue.submitText(matrices, itemTextX, priceY,
                priceLine.getVisualOrderText(), false, Font.DisplayMode.SEE_THROUGH, FULL_BRIGHT,
                colorWithAlpha(PRICE_RGB, pulse.alpha()), 0, 0);

        // The flat texture is used once alpha passes 0.18; resolveFlatIconTexture returns null
        // only for the shield, so the 3D model path runs only for it and only above 0.32 alpha,
        // and other items below 0.18 draw no icon.
        Identifier flatIcon = resolveFlatIconTexture(offer.itemId());
        if (pulse.alpha() > 0.18F && flatIcon != null) {
            renderFlatIcon(commandQueue, matrices, flatIcon,
                    left + 30.0F, itemTop + 9.0F, left + 48.0F, itemTop + 27.0F, pulse.alpha());
        } else if (pulse.alpha() > 0.32F) {
            matrices.pushPose();
            // Moves to the slot centre and sizes the model to 18 pixels; the second negative y
            // cancels the card's flip for the model.
            matrices.translate(left + 39.0F, itemTop + 18.0F, 0.12F);
            matrices.scale(18.0F, -18.0F, 18.0F);
            ItemStackRenderState itemState = new ItemStackRenderState();
            client.getItemModelResolver().updateForLiving(
                    itemState, displayStack, ItemDisplayContext.GUI, villager
            );
            itemState.submit(matrices, commandQueue, FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0);
            matrices.popPose();
        }

        matrices.popPose();
    }

    /**
     * XOR of the UUID's two halves gives one 64-bit key per villager, shared by scheduling and
     * offer selection.
     */
    public static long entityKey(Villager villager) {
        return villager.getUUID().getMostSignificantBits() ^ villager.getUUID().getLeastSignificantBits();
    }

    /**
     * True only when the JVM system property peltevan.debug.offer_preview is "true" (any case) and
     * the villager carries one of the two tags.
     */
    private static boolean isDebugFixture(Villager villager) {
        return Boolean.getBoolean("peltevan.debug.offer_preview")
                && (villager.entityTags().contains("PelteVanOfferPreview")
                || villager.entityTags().contains("PelteVanOfferTest"));
    }

    /**
     * Maps an item id to a texture in the same namespace: listed ids get explicit item-frame or
     * block-face paths, anything else becomes textures/item/<path>.png; e.g. minecraft:clock gives
     * minecraft:textures/item/clock_00.png.
     */
    private static Identifier resolveFlatIconTexture(String itemId) {
        Identifier item = Identifier.parse(itemId);
        String path = item.getPath();
        // No flat icon for the shield, which sends render to the 3D model path.
        if (path.equals("shield")) {
            return null;
        }
        String texturePath = switch (path) {
            case "clock" -> "textures/item/clock_00.png";
            case "compass" -> "textures/item/compass_00.png";
            case "crossbow" -> "textures/item/crossbow_standby.png";
            case "glowstone" -> "textures/block/glowstone.png";
            case "bookshelf" -> "textures/block/bookshelf.png";
            case "quartz_block" -> "textures/block/quartz_block_side.png";
            case "terracotta" -> "textures/block/terracotta.png";
            case "stone_bricks" -> "textures/block/stone_bricks.png";
            case "white_wool" -> "textures/block/white_wool.png";
            case "orange_wool" -> "textures/block/orange_wool.png";
            default -> "textures/item/" + path + ".png";
        };
        return Identifier.fromNamespaceAndPath(item.getNamespace(), texturePath);
    }

    /**
     * Frames are looked up by the path of the profession id, so minecraft:librarian uses
     * librarian.
     */
    private static Identifier professionFrame(String professionId) {
        String profession = Identifier.parse(professionId).getPath();
        return VillagerOfferFrameTextures.get(profession);
    }

    /**
     * Nine-slice drawing: the rectangle becomes a 3 by 3 grid whose corners keep a fixed size
     * while the edges and centre stretch.
     */
    private static void renderProfessionFrame(OrderedSubmitNodeCollector commandQueue,
                                              PoseStack matrices,
                                              Identifier texture,
                                              float left,
                                              float top,
                                              float right,
                                              float bottom,
                                              float alpha) {
        // Corners are at most 25 by 22 pixels and shrink to 24% of width and 42% of height on
        // small frames; a one-line card of 176 plus the 16-pixel margin (192 wide, 70 tall) gets
        // 25 by 22.
        float cornerWidth = Math.min(25.0F, (right - left) * 0.24F);
        float cornerHeight = Math.min(22.0F, (bottom - top) * 0.42F);
        float[] x = {left, left + cornerWidth, right - cornerWidth, right};
        float[] y = {top, top + cornerHeight, bottom - cornerHeight, bottom};
        // Slice lines in texture space: the corners take the outer 19% of the texture horizontally
        // and 30% vertically.
        float[] u = {0.0F, 0.19F, 0.81F, 1.0F};
        float[] v = {0.0F, 0.30F, 0.70F, 1.0F};
        int opacity = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));

        commandQueue.submitCustomGeometry(matrices, RenderTypes.entityTranslucent(texture),
                (entry, frame) -> {
                    Matrix4f matrix = entry.pose();
                    // Cell (row, column) spans x[column]..x[column+1] and y[row]..y[row+1], with
                    // the matching u and v ranges.
                    for (int row = 0; row < 3; row++) {
                        for (int column = 0; column < 3; column++) {
                            renderTexturedQuad(frame, matrix,
                                    x[column], y[row], x[column + 1], y[row + 1],
                                    u[column], v[row], u[column + 1], v[row + 1],
                                    FRAME_Z, opacity);
                        }
                    }
                });
    }

    /**
     * Emits one quad as four vertices in the order top-left, bottom-left, bottom-right, top-right,
     * untinted white with the given alpha, constant light, no overlay and a +z normal.
     */
    private static void renderTexturedQuad(VertexConsumer vertices,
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
        vertices.addVertex(matrix, left, top, z)
                .setColor(255, 255, 255, alpha)
                .setUv(minU, minV)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(0.0F, 0.0F, 1.0F);
        vertices.addVertex(matrix, left, bottom, z)
                .setColor(255, 255, 255, alpha)
                .setUv(minU, maxV)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(0.0F, 0.0F, 1.0F);
        vertices.addVertex(matrix, right, bottom, z)
                .setColor(255, 255, 255, alpha)
                .setUv(maxU, maxV)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(0.0F, 0.0F, 1.0F);
        vertices.addVertex(matrix, right, top, z)
                .setColor(255, 255, 255, alpha)
                .setUv(maxU, minV)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(0.0F, 0.0F, 1.0F);
    }

    /**
     * Stretches the whole slot texture over the rectangle through the background collector, just
     * in front of the frame.
     */
    private static void renderItemSlot(OrderedSubmitNodeCollector commandQueue,
                                       PoseStack matrices,
                                       float left,
                                       float top,
                                       float right,
                                       float bottom,
                                       float alpha) {
        RenderType layer = RenderTypes.entityTranslucent(VillagerOfferFrameTextures.itemSlot());
        int opacity = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
        commandQueue.submitCustomGeometry(matrices, layer,
                (entry, slot) -> renderTexturedQuad(slot, entry.pose(),
                        left, top, right, bottom, 0.0F, 0.0F, 1.0F, 1.0F,
                        ITEM_SLOT_Z, opacity));
    }

    /**
     * Unlike the frame and slot, the icon uses a cutout render type, and it goes through the plain
     * collector with the text.
     */
    private static void renderFlatIcon(SubmitNodeCollector commandQueue,
                                       PoseStack matrices,
                                       Identifier texture,
                                       float left,
                                       float top,
                                       float right,
                                       float bottom,
                                       float alpha) {
        int opacity = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
        commandQueue.submitCustomGeometry(matrices, RenderTypes.entityCutout(texture),
                (entry, icon) -> renderTexturedQuad(icon, entry.pose(),
                        left, top, right, bottom, 0.0F, 0.0F, 1.0F, 1.0F,
                        0.14F, opacity));
    }

    /**
     * Untextured coloured quad with the same vertex order as renderTexturedQuad; only position,
     * colour and light are set for the text-background layer.
     */
    private static void drawQuad(VertexConsumer vertices,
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
        vertices.addVertex(matrix, left, top, z).setColor(red, green, blue, alpha).setLight(FULL_BRIGHT);
        vertices.addVertex(matrix, left, bottom, z).setColor(red, green, blue, alpha).setLight(FULL_BRIGHT);
        vertices.addVertex(matrix, right, bottom, z).setColor(red, green, blue, alpha).setLight(FULL_BRIGHT);
        vertices.addVertex(matrix, right, top, z).setColor(red, green, blue, alpha).setLight(FULL_BRIGHT);
    }

    /**
     * Packs alpha into the top byte with opacity clamped to 4..255; e.g. alpha 0.5 gives 128
     * (0x80), and alpha 0.012 gives 3, raised to 4.
     */
    private static int colorWithAlpha(int rgb, float alpha) {
        int opacity = Math.max(4, Math.min(255, Math.round(alpha * 255.0F)));
        return (opacity << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * For a SubmitNodeStorage, background geometry goes to its order -1 sub-collector, apart from
     * the text and items sent to the collector itself; any other collector is used as it is.
     */
    private static OrderedSubmitNodeCollector backgroundQueue(SubmitNodeCollector commandQueue) {
        if (commandQueue instanceof SubmitNodeStorage ordered) {
            return ordered.order(-1);
        }
        return commandQueue;
    }

    /**
     * Channel extraction from 0xRRGGBB; bits above the low 24 are masked away.
     */
    private static int red(int rgb) {
        return (rgb >>> 16) & 0xFF;
    }

    private static int green(int rgb) {
        return (rgb >>> 8) & 0xFF;
    }

    private static int blue(int rgb) {
        return rgb & 0xFF;
    }
}
