/*
 * Adds a rotating, single-use emerald trade at the front of a villager's offer list on the server
 * whenever a player interacts with it. A schedule pulse decides whether the offer should exist.
 * The pulse is keyed by the villager's UUID and profession and clocked by game time, with the
 * player's distance also passed in. When the pulse is not visible the offer is withdrawn, and when
 * the cycle or profession changes it is rebuilt from the catalog. Every completed trade also
 * broadcasts an entity event to clients.
 */
package dev.peltevan.fabric.mixin;

import dev.peltevan.animation.villager.VillagerOfferCatalog;
import dev.peltevan.animation.villager.VillagerOfferScheduler;
import dev.peltevan.fabric.interaction.VillagerPhysicalTradeEvents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Villager.class)
public abstract class VillagerSpecialOfferMixin {
    /**
     * These three fields describe the inserted offer; Long.MIN_VALUE, the empty string and null
     * together mean none.
     */
    @Unique private long peltevan$specialOfferCycle = Long.MIN_VALUE;
    @Unique private String peltevan$specialOfferProfession = "";
    @Unique private MerchantOffer peltevan$specialOffer;

    @Inject(method = "mobInteract", at = @At("HEAD"))
    private void peltevan$prepareRareProfessionOffer(
        Player player,
        InteractionHand hand,
        CallbackInfoReturnable<InteractionResult> callbackInfo
    ) {
        Villager villager = (Villager) (Object) this;
        if (villager.level().isClientSide() || villager.isBaby() || villager.isSleeping()) {
            return;
        }
        String professionId = villager.getVillagerData().profession().getRegisteredName();
        // This uses the same XOR of the UUID halves as the model mixin, so one villager gets the
        // same key in both.
        long entityKey = villager.getUUID().getMostSignificantBits() ^ villager.getUUID().getLeastSignificantBits();
        long scheduleKey = VillagerOfferScheduler.scheduleKey(entityKey, professionId);
        // Preview needs the system property set to true and one of the two tags; the schedule is
        // then clocked by the villager's own tick count instead of world time.
        boolean forcePreview = Boolean.getBoolean("peltevan.debug.offer_preview")
            && (villager.entityTags().contains("PelteVanOfferPreview")
                || villager.entityTags().contains("PelteVanOfferTest"));
        boolean eligible = VillagerOfferCatalog.supports(professionId);
        VillagerOfferScheduler.OfferPulse pulse = VillagerOfferScheduler.sample(
            scheduleKey,
            forcePreview ? villager.tickCount : villager.level().getGameTime(),
            0.0F, villager.distanceToSqr(player), eligible, forcePreview
        );
        MerchantOffers offers = villager.getOffers();
        if (!pulse.visible()) {
            peltevan$removeSpecialOffers(offers, professionId);
            return;
        }
        // The offer is rebuilt when none exists, a new cycle has begun, the profession changed, or
        // the list no longer holds the stored instance; otherwise it keeps its remaining uses.
        boolean needsRefresh = peltevan$specialOffer == null
            || peltevan$specialOfferCycle != pulse.cycleIndex()
            || !professionId.equals(peltevan$specialOfferProfession)
            || !offers.contains(peltevan$specialOffer);
        if (!needsRefresh) {
            return;
        }
        // The old offer is cleared before selection, so a null spec or an unknown item leaves the
        // villager with no special offer.
        peltevan$removeSpecialOffers(offers, professionId);
        VillagerOfferCatalog.OfferSpec specification = VillagerOfferCatalog.select(professionId, entityKey, pulse.cycleIndex());
        if (specification == null) {
            return;
        }
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(specification.itemId()));
        // An id that is missing from the item registry resolves to air.
        if (item == Items.AIR) {
            return;
        }
        // This is the exact shape peltevan$isPersistedSpecialOffer later recognises: one use, 8
        // xp, a price multiplier of zero, and emeralds as the only payment.
        peltevan$specialOffer = new MerchantOffer(
            new ItemCost(Items.EMERALD, specification.emeraldCost()),
            new ItemStack(item, specification.count()),
            1,
            8,
            0.0F
        );
        offers.add(0, peltevan$specialOffer);
        peltevan$specialOfferCycle = pulse.cycleIndex();
        peltevan$specialOfferProfession = professionId;
    }

    @Inject(method = "rewardTradeXp", at = @At("TAIL"))
    private void peltevan$animateCompletedTrade(MerchantOffer offer, CallbackInfo callbackInfo) {
        Villager villager = (Villager) (Object) this;
        if (villager.level().isClientSide()) {
            return;
        }
        // Custom entity event id signalling a completed trade to clients
        villager.level().broadcastEntityEvent(villager, VillagerPhysicalTradeEvents.PURCHASE_COMPLETED);
    }

    @Unique
    private void peltevan$removeSpecialOffers(MerchantOffers offers, String professionId) {
        // Matching by identity and by shape also removes an equal offer that is a different
        // object.
        offers.removeIf(offer -> offer == peltevan$specialOffer || peltevan$isPersistedSpecialOffer(offer, professionId));
        peltevan$specialOffer = null;
        peltevan$specialOfferCycle = Long.MIN_VALUE;
        peltevan$specialOfferProfession = "";
    }

    // Recognises offers with the exact shape created above, e.g. after a reload
    @Unique
    private boolean peltevan$isPersistedSpecialOffer(MerchantOffer offer, String professionId) {
        if (offer.getMaxUses() != 1 || offer.getXp() != 8 || Float.compare(offer.getPriceMultiplier(), 0.0F) != 0 || offer.getItemCostB().isPresent()) {
            return false;
        }
        ItemStack payment = offer.getBaseCostA();
        ItemStack result = offer.getResult();
        // Only when the catalog accepts this item id, count and emerald price for the profession
        // is the trade treated as special; other trades with the same shape are kept.
        return payment.is(Items.EMERALD)
            && !result.isEmpty()
            && VillagerOfferCatalog.matches(
                professionId,
                BuiltInRegistries.ITEM.getKey(result.getItem()).toString(),
                result.getCount(),
                payment.getCount()
            );
    }
}
