/*
 * Holds a byte code marking a completed purchase event.
 */
package dev.peltevan.fabric.interaction;

public final class VillagerPhysicalTradeEvents {
    public static final byte PURCHASE_COMPLETED = (byte) 0xDC;

    private VillagerPhysicalTradeEvents() {
    }
}
