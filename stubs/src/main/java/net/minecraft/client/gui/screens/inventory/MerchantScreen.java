/* Stand-in for Minecraft 26.2's MerchantScreen (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;

/** The trade screen: a scrolling list of seven offer rows, 20 pixels high, left of the slots. */
public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    private static final int ROW_LEFT = 5;
    private static final int ROW_TOP = 17;
    private static final int ROW_WIDTH = 88;
    private static final int ROW_HEIGHT = 20;
    private static final int VISIBLE_ROWS = 7;
    private int shopItem;
    int scrollOff;

    public MerchantScreen(MerchantMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        imageWidth = 276;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        int rows = Math.min(VISIBLE_ROWS, menu.getOffers().size() - scrollOff);
        for (int row = 0; row < rows; row++) {
            int top = topPos + ROW_TOP + row * ROW_HEIGHT;
            graphics.fill(leftPos + ROW_LEFT, top, leftPos + ROW_LEFT + ROW_WIDTH, top + ROW_HEIGHT,
                    scrollOff + row == shopItem ? 0xFFA0A0A0 : 0xFF8B8B8B);
        }
    }

    /** A click on a visible row selects that offer. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int row = (int) Math.floor((mouseY - topPos - ROW_TOP) / ROW_HEIGHT);
        boolean inList = mouseX >= leftPos + ROW_LEFT && mouseX < leftPos + ROW_LEFT + ROW_WIDTH && row >= 0 && row < VISIBLE_ROWS;
        if (inList && scrollOff + row < menu.getOffers().size()) {
            shopItem = scrollOff + row;
            return true;
        }
        return false;
    }

    /** Scrolls the list by whole rows, as far as there are offers beyond the seven shown. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxScroll = Math.max(0, menu.getOffers().size() - VISIBLE_ROWS);
        scrollOff = Math.max(0, Math.min(maxScroll, scrollOff - (int) scrollY));
        return true;
    }
}
