/*
 * Tests the rare profession offer a villager gets during its scheduled pulse: a server interaction
 * while the pulse shows puts the catalog offer first in its trade list, and one after the pulse
 * takes it off. Other cases cover gated calls, new cycles, profession changes, saved copies, the
 * purchase animation queued by a trade, and the merchant screen's framed row and tooltip. The
 * helpers work out the expected results without the villager. at() moves the game time,
 * pulseTime() scans the scheduler for when the pulse shows or hides, and key() with the profession
 * name feeds both VillagerOfferScheduler and VillagerOfferCatalog.
 */
package dev.peltevan.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.peltevan.animation.villager.VillagerOfferCatalog;
import dev.peltevan.animation.villager.VillagerOfferScheduler;
import dev.peltevan.fabric.render.VillagerPhysicalTradeStateStore;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.Test;

/** J6, J7, J12: the rare profession offer on the server, a completed trade, the merchant screen highlight. */
class RareOfferTradeTest {
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * The registered profession name; pulse() and VillagerOfferCatalog.select both take it, so it
     * must match the villagers' FARMER profession.
     */
    private static final String FARMER = "minecraft:farmer";
    /** Row 0 of the trade list: leftPos (427 - 276) / 2 + 5, topPos (240 - 166) / 2 + 17, 88 x 20. */
    private static final GuiGraphicsExtractor.Fill ROW_0_FRAME = new GuiGraphicsExtractor.Fill(80, 54, 168, 74, 0xFF120C08);

    @Test
    void interactionPutsTheScheduledOfferAtTheFrontOnlyWhileThePulseShows() {
        Host.join();
        Villager villager = Host.villager(VillagerProfession.FARMER, 2, 0.5, 3.5);
        // A regular trade of 6 wheat for 1 emerald, 12 uses and 2 xp, which must end up behind the
        // special.
        MerchantOffer regular = offer("wheat", 6, 1, 12, 2);
        villager.getOffers().add(regular);
        long shown = pulseTime(villager, true, 0);
        at(shown);
        interact(villager);

        // The expected offer is chosen from the profession, the UUID key and the cycle index of
        // the pulse at that game time, the same inputs the villager uses.
        VillagerOfferCatalog.OfferSpec spec = VillagerOfferCatalog.select(FARMER, key(villager), pulse(villager, shown).cycleIndex());
        MerchantOffer special = villager.getOffers().get(0);
        assertEquals(List.of(special, regular), villager.getOffers());
        assertEquals(stack(spec), special.getResult().toString());
        assertEquals(spec.emeraldCost() + " minecraft:emerald", special.getBaseCostA().toString());
        // The special is always one use, 8 xp and no price multiplier.
        assertEquals(List.of(1, 8, 0.0F), List.of(special.getMaxUses(), special.getXp(), special.getPriceMultiplier()));

        // Once the pulse is over, the next interaction takes it off again.
        MC.player.closeContainer();
        // The first game time after the pulse that stops showing.
        at(pulseTime(villager, false, shown));
        interact(villager);
        assertEquals(List.of(regular), villager.getOffers());
    }

    @Test
    void gatedCallsLeaveTheOfferAlone() {
        Host.join();
        Villager villager = Host.villager(VillagerProfession.FARMER, 2, 0.5, 3.5);
        long shown = pulseTime(villager, true, 0);
        at(shown);
        // A client-side call never builds one, even while the pulse shows.
        Villager copy = Host.client(villager);
        // Calling interact on the client copy directly skips the game mode, so only the
        // client-side path runs.
        copy.interact(MC.player, InteractionHand.MAIN_HAND);
        assertTrue(copy.getOffers().isEmpty());

        interact(villager);
        MC.player.closeContainer();
        MerchantOffer special = villager.getOffers().get(0);
        at(pulseTime(villager, false, shown));
        // After the pulse, a baby and then a sleeping villager interaction must both keep the
        // special; the baby flag is cleared first so each case is tested alone.
        villager.setBaby(true);
        interact(villager);
        villager.setBaby(false);
        villager.startSleeping(villager.blockPosition());
        interact(villager);
        assertEquals(List.of(special), villager.getOffers());
    }

    @Test
    void newCyclesRebuildItAndOtherProfessionsOrHiddenPulsesRemoveItSavedCopiesToo() {
        Host.join();
        Villager villager = Host.villager(VillagerProfession.FARMER, 2, 0.5, 3.5);
        long shown = pulseTime(villager, true, 0);
        at(shown);
        interact(villager);
        MC.player.closeContainer();
        MerchantOffer first = villager.getOffers().get(0);

        // Six periods on the pulse shows again in a new cycle: one fresh offer, not a second one.
        long later = shown + 6L * VillagerOfferScheduler.PERIOD_TICKS;
        at(later);
        interact(villager);
        MC.player.closeContainer();
        assertEquals(1, villager.getOffers().size());
        assertNotSame(first, villager.getOffers().get(0));
        assertEquals(stack(VillagerOfferCatalog.select(FARMER, key(villager), pulse(villager, later).cycleIndex())),
                villager.getOffers().get(0).getResult().toString());

        // A change to a profession the catalog lacks drops the held offer and brings none. A look-alike
        // at a price the farmer catalog does not have (bread is 16 for 2) is a regular trade and stays.
        MerchantOffer lookAlike = offer("bread", 16, 3, 1, 8);
        villager.getOffers().add(lookAlike);
        ValueOutput saved = new ValueOutput();
        // The save is taken before the profession change, so it still holds both the special and
        // the look-alike.
        villager.saveWithoutId(saved);
        villager.setVillagerData(villager.getVillagerData().withProfession(Host.level().registryAccess(), VillagerProfession.NITWIT));
        interact(villager);
        assertEquals(List.of(lookAlike), villager.getOffers());

        // A copy loaded from the save is another instance: it goes by its shape once the pulse is over.
        villager.discard();
        // A fresh entity filled from the save shares no offer instances with the discarded one.
        Villager loaded = EntityTypes.VILLAGER.create(Host.level(), EntitySpawnReason.NATURAL);
        loaded.load(saved.toInput());
        loaded.setPos(0.5, 64.0, 3.5);
        Host.level().addFreshEntity(loaded);
        at(pulseTime(loaded, false, later));
        interact(loaded);
        assertEquals(1, loaded.getOffers().size());
        // The one offer left costs 3 emeralds, so it is the look-alike, and the special has been
        // removed.
        assertEquals("3 minecraft:emerald", loaded.getOffers().get(0).getBaseCostA().toString());
    }

    @Test
    void aCompletedTradeQueuesThePurchaseWithTheTradeShownAndClosesTheScreen() {
        Host.join();
        Villager villager = Host.villager(VillagerProfession.FARMER, 2, 0.5, 3.5);
        villager.getOffers().add(offer("wheat", 6, 1, 12, 2));
        // Outside the pulse no special is added, so row 0 is the wheat trade.
        at(pulseTime(villager, false, 0));
        interact(villager);
        // The open screen remembers the selected trade (row 0) as what the villager showed.
        MC.renderScreen(0, 0, 0.0F);

        villager.notifyTrade(villager.getOffers().get(0));

        assertNull(MC.gui.screen());
        assertFalse(villager.isTrading());
        assertTrue(MC.level.playedSounds().stream().anyMatch(sound -> sound.sound() == SoundEvents.VILLAGER_YES));
        // Sampling the client copy at partial tick 0 must show the trade's own result and cost.
        VillagerPhysicalTradeStateStore.Snapshot purchase = VillagerPhysicalTradeStateStore.sample(Host.client(villager), 0.0F);
        assertTrue(purchase.purchase());
        assertEquals("6 minecraft:wheat", purchase.item().toString());
        assertEquals("1 minecraft:emerald", purchase.payment().toString());
    }

    @Test
    void aPurchaseAMinuteAfterTheLastShownTradeShowsTheCyclesCatalogPick() {
        Host.join();
        Villager villager = Host.villager(VillagerProfession.FARMER, 2, 0.5, 3.5);
        villager.getOffers().add(offer("wheat", 6, 1, 12, 2));
        long time = pulseTime(villager, false, 0);
        at(time);
        interact(villager);
        MC.renderScreen(0, 0, 0.0F);
        MC.player.closeContainer();
        // 1200 ticks is one minute at 20 ticks per second. Past that, the purchase shows the
        // catalog pick for this cycle instead of the wheat trade last shown.
        at(time + 1200);

        villager.notifyTrade(villager.getOffers().get(0));

        assertEquals(stack(VillagerOfferCatalog.select(FARMER, key(villager), pulse(villager, time + 1200).cycleIndex())),
                VillagerPhysicalTradeStateStore.sample(Host.client(villager), 0.0F).item().toString());
    }

    @Test
    void theMerchantScreenFramesTheRareRowAndExplainsItOnHover() {
        Host.join();
        Villager villager = Host.villager(VillagerProfession.FARMER, 2, 0.5, 3.5);
        long shown = pulseTime(villager, true, 0);
        at(shown);
        interact(villager);

        // The mouse at (100, 60) lies inside row 0, which spans x 80 to 168 and y 54 to 74.
        GuiGraphicsExtractor frame = MC.renderScreen(100, 60, 0.0F);

        MerchantOffer special = villager.getOffers().get(0);
        VillagerOfferCatalog.OfferSpec spec = VillagerOfferCatalog.select(FARMER, key(villager), pulse(villager, shown).cycleIndex());
        assertTrue(frame.fills().contains(ROW_0_FRAME));
        // The top accent edge, opaque in the offer's accent colour (a fill with alpha 0 draws nothing).
        assertTrue(frame.fills().stream().anyMatch(fill -> fill.x1() == 85 && fill.y1() == 54 && fill.x2() == 163
                && fill.y2() == 55 && fill.color() == (0xFF000000 | spec.accentRgb())));
        assertTrue(frame.fills().stream().anyMatch(fill -> fill.color() == 0xFFFFE7A0));
        assertEquals(List.of("Limited Profession Offer", spec.salesLine(), "",
                        special.getResult().getHoverName().getString() + " x" + spec.count(),
                        "Cost: " + spec.emeraldCost() + " emeralds", "One purchase only"),
                frame.tooltip().stream().map(Component::getString).toList());
    }

    @Test
    void theHighlightFollowsTheRowTheMouseAndTheClaim() {
        Host.join();
        Villager villager = Host.villager(VillagerProfession.FARMER, 2, 0.5, 3.5);
        // Seven regular trades plus the special give enough rows for the list to scroll.
        for (int trade = 0; trade < 7; trade++) {
            villager.getOffers().add(offer("wheat", 6, 1, 12, 2));
        }
        long shown = pulseTime(villager, true, 0);
        at(shown);
        interact(villager);
        // The row's bounds are half-open: its bottom pixel row belongs to the next row.
        assertNull(MC.renderScreen(100, 74, 0.0F).tooltip());
        ((MerchantScreen) MC.gui.screen()).mouseScrolled(100, 60, 0, -1);
        assertFalse(framed(MC.renderScreen(100, 60, 0.0F)));

        // Bought within its cycle, the offer stays (not renewed) and shows as claimed when reopened.
        MerchantOffer special = villager.getOffers().get(0);
        villager.notifyTrade(special);
        interact(villager);
        assertSame(special, villager.getOffers().get(0));
        // In the tooltip, index 5 is the line that reads "One purchase only" before the claim.
        assertEquals("Already claimed", MC.renderScreen(100, 60, 0.0F).tooltip().get(5).getString());

        MC.player.closeContainer();
        at(pulseTime(villager, false, shown));
        // After the pulse, even a claimed special is removed, so neither the frame nor the tooltip
        // remains.
        interact(villager);
        GuiGraphicsExtractor plain = MC.renderScreen(100, 60, 0.0F);
        assertFalse(framed(plain));
        assertNull(plain.tooltip());
    }

    /** Whether any row got the rare offer's dark outer frame. */
    private static boolean framed(GuiGraphicsExtractor frame) {
        // This matches on colour alone, anywhere in the frame.
        return frame.fills().stream().anyMatch(fill -> fill.color() == ROW_0_FRAME.color());
    }

    private static MerchantOffer offer(String item, int count, int emeralds, int maxUses, int xp) {
        return new MerchantOffer(new ItemCost(Items.EMERALD, emeralds),
                new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(item)), count), maxUses, xp, 0.0F);
    }

    private static void interact(Villager villager) {
        Villager copy = Host.client(villager);
        // The call goes through the client game mode with the client copy, yet the tests then
        // check the server villager's offer list.
        MC.gameMode.interact(MC.player, copy, new EntityHitResult(copy), InteractionHand.MAIN_HAND);
    }

    /** Moves both levels to the game time with one host step. */
    private static void at(long time) {
        // Setting the time one short and ticking once lands both levels on the requested time;
        // at(500) sets 499 and then ticks.
        Host.level().setGameTime(time - 1);
        Host.tick(1);
    }

    private static String stack(VillagerOfferCatalog.OfferSpec spec) {
        // The text is built as "count id", the same form as ItemStack.toString, for example "6
        // minecraft:wheat".
        return spec.count() + " " + spec.itemId();
    }

    private static long key(Villager villager) {
        // XOR folds the two UUID halves into one long.
        return villager.getUUID().getMostSignificantBits() ^ villager.getUUID().getLeastSignificantBits();
    }

    private static VillagerOfferScheduler.OfferPulse pulse(Villager villager, long time) {
        long scheduleKey = VillagerOfferScheduler.scheduleKey(key(villager), FARMER);
        return VillagerOfferScheduler.sample(scheduleKey, time, 0.0F, 0.0, true);
    }

    /** The first game time after from whose farmer pulse shows (or not) for this villager. */
    private static long pulseTime(Villager villager, boolean visible, long from) {
        // The scan starts strictly after from and steps one tick at a time until visibility
        // matches; pulseTime(v, true, 0) gives the first visible tick from 1 on.
        long time = from + 1;
        while (pulse(villager, time).visible() != visible) {
            time++;
        }
        return time;
    }
}
