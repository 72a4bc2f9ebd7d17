/*
 * Decorates the vanilla merchant screen for one kind of trade: a single-use emerald offer matched
 * by VillagerOfferCatalog for the villager taken from VillagerInteractionTracker. Each frame,
 * findSpecialOffer scans the menu's offers for the first such trade and maps its list index
 * through the shadowed scroll offset to a visible row. One hook draws a framed, gilded backdrop
 * with a moving shimmer behind that row. A second hook, drawn last, adds accent edges and a
 * tooltip on hover. It also stores the selected trade, and the matched one, in
 * VillagerPhysicalTradeStateStore.
 */
package dev.peltevan.fabric.mixin;

import dev.peltevan.animation.villager.VillagerOfferCatalog;
import dev.peltevan.fabric.interaction.VillagerInteractionTracker;
import dev.peltevan.fabric.render.VillagerPhysicalTradeStateStore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws a framed highlight and tooltip over the one-purchase profession offer row of the vanilla
 * merchant screen without replacing any native trade widgets.
 */
@Mixin(MerchantScreen.class)
public abstract class MerchantScreenMixin extends AbstractContainerScreen<MerchantMenu> {
    /**
     * Row geometry in screen pixels relative to leftPos/topPos: row n starts at topPos + 17 + n *
     * 20 and is 88 wide, so n = 2 gives rows from topPos + 57 to topPos + 77.
     */
    private static final int ROW_LEFT_OFFSET = 5;
    private static final int ROW_TOP_OFFSET = 17;
    private static final int ROW_WIDTH = 88;
    private static final int ROW_HEIGHT = 20;
    /**
     * Offers whose list index minus the scroll offset falls outside 0..6 are not on screen and get
     * no decoration.
     */
    private static final int VISIBLE_ROWS = 7;
    /**
     * Index into the menu's offer list of the currently selected trade.
     */
    @Shadow
    private int shopItem;
    /**
     * Index of the first offer shown in the scrolled list; visible row = offer index - scrollOff.
     */
    @Shadow
    int scrollOff;

    protected MerchantScreenMixin(MerchantMenu handler, Inventory inventory,
                                  Component title) {
        super(handler, inventory, title);
    }

    /**
     * Runs right after the superclass contents call, so whatever this method draws afterwards
     * lands over this backdrop, while the TAIL overlay comes last.
     */
    @Inject(method = "extractContents",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/inventory/AbstractContainerScreen;extractContents(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V",
                    shift = At.Shift.AFTER))
    private void peltevan$drawRareOfferBackdrop(GuiGraphicsExtractor context,
                                                                int mouseX, int mouseY, float delta,
                                                                CallbackInfo callbackInfo) {
        // A null result needs no separate check: visibleRow returns -1 for null, which ends the
        // method.
        SpecialOffer special = peltevan$findSpecialOffer();
        int visibleRow = peltevan$visibleRow(special);
        if (visibleRow < 0) {
            return;
        }
        int left = this.leftPos + ROW_LEFT_OFFSET;
        int top = this.topPos + ROW_TOP_OFFSET + visibleRow * ROW_HEIGHT;
        int right = left + ROW_WIDTH;
        int bottom = top + ROW_HEIGHT;
        int accent = special.specification().accentRgb();
        // Selection is compared by offer index, so the lighter fill colors follow the vanilla
        // selection state.
        boolean selected = this.shopItem == special.index();
        // Three nested fills, each inset by one pixel: a near-black outer frame, then a mid band
        // and an inner panel, both lighter when selected.
        context.fill(left, top, right, bottom, 0xFF120C08);
        context.fill(left + 1, top + 1, right - 1, bottom - 1,
                selected ? 0xFF49331F : 0xFF2C1D13);
        context.fill(left + 2, top + 2, right - 2, bottom - 2,
                selected ? 0xFF3B2B1D : 0xFF211711);
        // Bright accent on the top and left edges and dark accent on the bottom and right give the
        // frame a raised bevel; shade returns opaque colors, so the catalog's RGB needs no alpha
        // here.
        int darkAccent = peltevan$shade(accent, 0.54F);
        int brightAccent = peltevan$shade(accent, 1.10F);
        context.fill(left + 5, top + 1, right - 5, top + 2, brightAccent);
        context.fill(left + 1, bottom - 2, right - 1, bottom - 1, darkAccent);
        context.fill(left + 1, top + 5, left + 2, bottom - 5, brightAccent);
        context.fill(right - 2, top + 1, right - 1, bottom - 1, darkAccent);

        int gold = 0xFFE7BC58;
        int shadowGold = 0xFF75501F;
        int leaf = 0xFF6E8C50;
        // Corners are anchored on the exclusive right/bottom edges, and the direction signs point
        // each ornament into the row.
        peltevan$corner(context, left, top, 1, 1, gold, shadowGold, leaf);
        peltevan$corner(context, right, top, -1, 1, gold, shadowGold, leaf);
        peltevan$corner(context, left, bottom, 1, -1, gold, shadowGold, leaf);
        peltevan$corner(context, right, bottom, -1, -1, gold, shadowGold, leaf);
        // Inlays sit 13 pixels in from each side, gold along the top and shadow gold along the
        // bottom.
        peltevan$inlay(context, left + 13, top, 1, 1, gold, leaf);
        peltevan$inlay(context, right - 13, top, -1, 1, gold, leaf);
        peltevan$inlay(context, left + 13, bottom, 1, -1, shadowGold, leaf);
        peltevan$inlay(context, right - 13, bottom, -1, -1, shadowGold, leaf);
        Minecraft client = Minecraft.getInstance();
        if (client.level != null) {
            // The shimmer advances one pixel every two game ticks and wraps every 68 positions:
            // game time 200 gives 100 mod 68 = 32, so the 5-pixel strip spans left + 42 to left +
            // 47.
            int travel = (int) Math.floorMod(client.level.getGameTime() / 2L, ROW_WIDTH - 20L);
            int shimmerX = left + 10 + travel;
            int shimmerColor = 0xFFFFE7A0;
            context.fill(shimmerX, top + 1, Math.min(right - 4, shimmerX + 5), top + 2, shimmerColor);
        }
    }

    /**
     * At TAIL this runs after the screen's own drawing, so these edges and the tooltip sit above
     * the native trade widgets.
     */
    @Inject(method = "extractContents", at = @At("TAIL"))
    private void peltevan$drawRareOfferOverlay(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta,
                                                               CallbackInfo callbackInfo) {
        // Stored before the special-offer search so any selected trade is remembered even when no
        // special offer exists.
        peltevan$rememberSelectedTrade();
        SpecialOffer special = peltevan$findSpecialOffer();
        if (special == null) {
            return;
        }
        int visibleRow = peltevan$visibleRow(special);
        if (visibleRow < 0) {
            return;
        }
        int left = this.leftPos + ROW_LEFT_OFFSET;
        int top = this.topPos + ROW_TOP_OFFSET + visibleRow * ROW_HEIGHT;
        int right = left + ROW_WIDTH;
        int bottom = top + ROW_HEIGHT;
        // The catalog gives 0xRRGGBB; a fill takes ARGB, so the top and left edges need full alpha
        // to show at all.
        int accent = 0xFF000000 | special.specification().accentRgb();
        // One-pixel edges, inset 5 pixels from the corners so they do not cover the corner
        // ornaments: plain accent on top and left, accent scaled to 58% on bottom and right.
        context.fill(left + 5, top, right - 5, top + 1, accent);
        context.fill(left + 5, bottom - 1, right - 5, bottom, peltevan$shade(accent, 0.58F));
        context.fill(left, top + 5, left + 1, bottom - 5, accent);
        context.fill(right - 1, top + 5, right, bottom - 5, peltevan$shade(accent, 0.58F));

        // The hover test is half-open, so the pixel at right or bottom belongs to the next area,
        // matching the fill bounds.
        if (mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom) {
            context.setComponentTooltipForNextFrame(this.font, peltevan$tooltip(special), mouseX, mouseY);
        }
    }

    /**
     * Stores the selected offer's result and first payment for the current villager.
     */
    private void peltevan$rememberSelectedTrade() {
        Villager villager = VillagerInteractionTracker.currentVillager();
        MerchantOffers offers = this.menu.getOffers();
        // shopItem is checked against the list size because it can point past the offers (for
        // example after the list shrinks); without a tracked villager there is no owner for the
        // trade.
        if (villager == null || this.shopItem < 0 || this.shopItem >= offers.size()) {
            return;
        }
        MerchantOffer selected = offers.get(this.shopItem);
        ItemStack result = selected.getResult();
        ItemStack payment = selected.getBaseCostA();
        // Offers with an empty result or empty first cost are not stored.
        if (!result.isEmpty() && !payment.isEmpty()) {
            VillagerPhysicalTradeStateStore.rememberTrade(villager, result, payment);
        }
    }

    /**
     * Returns the first offer, in list order, that passes every filter and matches a catalog
     * entry, or null; a match is also stored in VillagerPhysicalTradeStateStore as a side effect.
     */
    private SpecialOffer peltevan$findSpecialOffer() {
        Villager villager = VillagerInteractionTracker.currentVillager();
        if (villager == null) {
            return null;
        }
        String professionId = villager.getVillagerData().profession().getRegisteredName();
        MerchantOffers offers = this.menu.getOffers();
        for (int index = 0; index < offers.size(); index++) {
            MerchantOffer offer = offers.get(index);
            // Cheap structural filters first: exactly one use, 8 xp, a price multiplier of exactly
            // 0.0 and no second cost item.
            if (offer.getMaxUses() != 1
                    || offer.getXp() != 8
                    || Float.compare(offer.getPriceMultiplier(), 0.0F) != 0
                    || offer.getItemCostB().isPresent()) {
                continue;
            }
            ItemStack payment = offer.getBaseCostA();
            ItemStack result = offer.getResult();
            // Only emerald-paid offers with a real result go on to the catalog lookup.
            if (!payment.is(Items.EMERALD) || result.isEmpty()) {
                continue;
            }
            // The catalog is matched on profession id, result item id and both counts, so the same
            // item at a different count or price is not treated as special.
            String resultId = BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
            VillagerOfferCatalog.OfferSpec specification = VillagerOfferCatalog.findMatching(
                    professionId, resultId, result.getCount(), payment.getCount());
            if (specification != null) {
                VillagerPhysicalTradeStateStore.rememberTrade(villager, result, payment);
                return new SpecialOffer(index, offer, specification);
            }
        }
        return null;
    }

    /**
     * Maps an offer to its on-screen row, or -1 when there is no offer or it is scrolled out of
     * view; index 9 with scrollOff 3 gives row 6 (shown), with scrollOff 2 gives 7 (hidden).
     */
    private int peltevan$visibleRow(SpecialOffer special) {
        if (special == null) {
            return -1;
        }
        int visibleRow = special.index() - this.scrollOff;
        return visibleRow >= 0 && visibleRow < VISIBLE_ROWS ? visibleRow : -1;
    }

    private boolean peltevan$isRareRowHovered(int mouseX, int mouseY) {
        SpecialOffer special = peltevan$findSpecialOffer();
        int visibleRow = peltevan$visibleRow(special);
        if (visibleRow < 0) {
            return false;
        }
        int left = this.leftPos + ROW_LEFT_OFFSET;
        int top = this.topPos + ROW_TOP_OFFSET + visibleRow * ROW_HEIGHT;
        return mouseX >= left && mouseX < left + ROW_WIDTH
                && mouseY >= top && mouseY < top + ROW_HEIGHT;
    }

    /**
     * Tooltip lines in order: heading, catalog sales line, blank spacer, result name with count,
     * emerald cost, then claim status.
     */
    private static List<Component> peltevan$tooltip(SpecialOffer special) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal("Limited Profession Offer")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        lines.add(Component.literal(special.specification().salesLine())
                .withStyle(ChatFormatting.WHITE));
        lines.add(Component.empty());
        lines.add(special.offer().getResult().getHoverName().copy()
                .append(Component.literal(" x" + special.offer().getResult().getCount()))
                .withStyle(ChatFormatting.AQUA));
        int cost = special.offer().getBaseCostA().getCount();
        // Singular wording only for a cost of exactly 1: 1 gives "1 emerald", 3 gives "3
        // emeralds".
        lines.add(Component.literal("Cost: " + cost + (cost == 1 ? " emerald" : " emeralds"))
                .withStyle(ChatFormatting.GREEN));
        // An out-of-stock offer shows a red "Already claimed"; otherwise a gray "One purchase
        // only".
        lines.add(Component.literal(special.offer().isOutOfStock()
                        ? "Already claimed"
                        : "One purchase only")
                .withStyle(special.offer().isOutOfStock() ? ChatFormatting.RED : ChatFormatting.GRAY));
        return lines;
    }

    /**
     * Draws an L-shaped ornament at one corner: a gold corner pixel, a gold arm three pixels along
     * the edge, a shadow-gold arm three pixels into the row, and a two-pixel leaf offset four
     * along and three in.
     */
    private static void peltevan$corner(GuiGraphicsExtractor context, int anchorX, int anchorY, int directionX, int directionY,
                                                        int gold, int shadowGold, int leaf) {
        // For a negative direction the anchor is an exclusive edge, so the corner pixel starts one
        // before it: anchor right gives the pixel right - 1 to right.
        int x1 = directionX > 0 ? anchorX : anchorX - 1;
        int y1 = directionY > 0 ? anchorY : anchorY - 1;
        context.fill(x1, y1, x1 + 1, y1 + 1, gold);
        // min/max normalise the bounds so one formula works for both signs: direction -1 at anchor
        // right spans right - 4 to right - 1.
        context.fill(Math.min(anchorX + directionX, anchorX + directionX * 4), Math.min(anchorY, anchorY + directionY),
                Math.max(anchorX + directionX, anchorX + directionX * 4), Math.max(anchorY, anchorY + directionY), gold);
        context.fill(Math.min(anchorX, anchorX + directionX), Math.min(anchorY + directionY, anchorY + directionY * 4),
                Math.max(anchorX, anchorX + directionX), Math.max(anchorY + directionY, anchorY + directionY * 4), shadowGold);
        // The leaf starts 4 pixels along and 3 pixels in from the anchor and extends 2 pixels
        // along the edge.
        int leafX = anchorX + directionX * 4;
        int leafY = anchorY + directionY * 3;
        context.fill(Math.min(leafX, leafX + directionX * 2), Math.min(leafY, leafY + directionY),
                Math.max(leafX, leafX + directionX * 2), Math.max(leafY, leafY + directionY), leaf);
    }

    /**
     * Draws a 4-pixel metal bar on the edge row with a 2-pixel leaf one row in and one pixel
     * along, mirrored by the direction signs.
     */
    private static void peltevan$inlay(GuiGraphicsExtractor context, int anchorX, int anchorY, int directionX, int directionY,
                                                       int metal, int leaf) {
        context.fill(Math.min(anchorX, anchorX + directionX * 4), Math.min(anchorY, anchorY + directionY),
                Math.max(anchorX, anchorX + directionX * 4), Math.max(anchorY, anchorY + directionY), metal);
        context.fill(Math.min(anchorX + directionX, anchorX + directionX * 3), Math.min(anchorY + directionY, anchorY + directionY * 2),
                Math.max(anchorX + directionX, anchorX + directionX * 3), Math.max(anchorY + directionY, anchorY + directionY * 2), leaf);
    }

    /**
     * Scales each RGB channel by the factor, rounds, clamps to 0..255 and returns an opaque ARGB
     * color; input alpha is ignored.
     */
    private static int peltevan$shade(int rgb, float factor) {
        // Clamping matters for factors above 1: a channel of 0xF0 times 1.10 is 264, which becomes
        // 255.
        int red = Math.min(255, Math.max(0, Math.round(((rgb >>> 16) & 0xFF) * factor)));
        int green = Math.min(255, Math.max(0, Math.round(((rgb >>> 8) & 0xFF) * factor)));
        int blue = Math.min(255, Math.max(0, Math.round((rgb & 0xFF) * factor)));
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * The offer's list index, kept for comparison with shopItem and scrollOff, the offer itself
     * and its catalog entry.
     */
    private record SpecialOffer(int index, MerchantOffer offer, VillagerOfferCatalog.OfferSpec specification) {
    }
}
