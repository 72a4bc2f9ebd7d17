/* Stand-in for Minecraft 26.2's MerchantScreen (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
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

    /** A click on a visible trade row selects that offer (scrollOff + row); a click elsewhere does nothing. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int row = (int) Math.floor((event.y() - topPos - ROW_TOP) / ROW_HEIGHT);
        boolean onRow = event.x() >= leftPos + ROW_LEFT && event.x() < leftPos + ROW_LEFT + ROW_WIDTH
                && row >= 0 && row < Math.min(VISIBLE_ROWS, menu.getOffers().size() - scrollOff);
        if (onRow) {
            shopItem = scrollOff + row;
        }
        return onRow;
    }

    /** Scrolls the list by whole rows, as far as there are offers beyond the seven shown. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxScroll = Math.max(0, menu.getOffers().size() - VISIBLE_ROWS);
        scrollOff = Math.max(0, Math.min(maxScroll, scrollOff - (int) scrollY));
        return true;
    }
}
