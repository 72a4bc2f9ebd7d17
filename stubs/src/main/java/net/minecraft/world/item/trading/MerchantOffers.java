/* Stand-in for Minecraft 26.2's MerchantOffers (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    /** A deep copy, as the offers arrive on the other side or in a save. */
    public MerchantOffers copy() {
        MerchantOffers copy = new MerchantOffers();
        forEach(offer -> copy.add(offer.copy()));
        return copy;
    }
}
