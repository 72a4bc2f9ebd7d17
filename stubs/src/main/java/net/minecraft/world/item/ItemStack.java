/* Stand-in for Minecraft 26.2's ItemStack (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

/**
 * Only an item and a count are held, with none of the data components a real stack carries.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    /**
     * Always the item's own name; the real stack shows a custom name component first when one is
     * set.
     */
    public Component getHoverName() {
        return getItem().getName();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
