package dev.peltevan.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;

/** J5: the trade layer draws jointed arms with the goods during an offer pulse or after a purchase. */
class TradeArmsTest {
    @Test
    void armsShowTheOfferDuringItsPulseAndTheGoodsAfterAPurchase() {
        Host.join();
        // Fixed UUIDs pin the offer schedule: 26 is in a pulse (apples) from before game time 0 to
        // past 200, 1 has none before 400.
        Villager showing = Host.client(farmer(new UUID(0L, 26L), 1.5));
        Villager quiet = farmer(new UUID(0L, 1L), -1.5);
        Host.tick(40);
        SubmitNodeStorage frame = Host.MINECRAFT.renderFrame(0.0F);
        assertEquals(List.of(1.0), arms(frame));
        assertEquals(List.of("minecraft:apple x12"), goods(frame, showing));

        quiet.notifyTrade(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(Items.EMERALD), 1, 1, 0.0F));
        // 50 ticks in, the purchase is counting out its emeralds (from tick 44 on, three).
        Host.tick(50);
        frame = Host.MINECRAFT.renderFrame(0.0F);
        assertEquals(List.of(-2.0, 1.0), arms(frame));
        assertEquals(List.of("minecraft:bread x16", "minecraft:emerald x2", "minecraft:emerald x2", "minecraft:emerald x2"),
                goods(frame, Host.client(quiet)));
    }

    @Test
    void previewNeedsFlagAndTagAndNoArmsShowForBabiesSleepersOrTheInvisible() {
        Host.join();
        // 141 is in its scheduled pulse now; 2 and 3 have none before game time 400.
        Villager showing = farmer(new UUID(0L, 141L), 1.5);
        farmer(new UUID(0L, 2L), -1.5).addTag("PelteVanOfferTest");
        farmer(new UUID(0L, 3L), -4.5);
        Host.tick(20);
        assertEquals(List.of(1.0), arms(Host.MINECRAFT.renderFrame(0.0F)));
        // The preview spawner also reads the flag, so no step runs while it is set.
        System.setProperty("peltevan.debug.offer_preview", "true");
        try {
            assertEquals(List.of(-2.0, 1.0), arms(Host.MINECRAFT.renderFrame(0.0F)));
        } finally {
            System.clearProperty("peltevan.debug.offer_preview");
        }

        showing.setBaby(true);
        assertEquals(List.of(), armsInNextFrame());
        showing.setBaby(false);
        showing.startSleeping(showing.blockPosition());
        assertEquals(List.of(), armsInNextFrame());
        showing.stopSleeping();
        showing.setInvisible(true);
        assertEquals(List.of(), armsInNextFrame());
    }

    private static List<Double> armsInNextFrame() {
        Host.tick(1);
        return arms(Host.MINECRAFT.renderFrame(0.0F));
    }

    private static Villager farmer(UUID uuid, double x) {
        Villager villager = EntityTypes.VILLAGER.create(Host.level(), EntitySpawnReason.NATURAL);
        villager.setUUID(uuid);
        villager.setPos(x, 64.0, 3.5);
        villager.setVillagerData(villager.getVillagerData().withProfession(Host.level().registryAccess(), VillagerProfession.FARMER));
        Host.level().addFreshEntity(villager);
        return villager;
    }

    /** The camera-relative x of each trade-arm submit, ascending (the player stands at x 0.5). */
    private static List<Double> arms(SubmitNodeStorage frame) {
        return frame.modelParts().stream().filter(part -> part.root().hasChild("right_upper_arm"))
                .map(part -> (double) Math.round(part.pose().m30() * 4.0F) / 4.0).sorted().toList();
    }

    /** The held items near this villager, right hand first (facing +z, its right is at -x). */
    private static List<String> goods(SubmitNodeStorage frame, Villager villager) {
        double x = villager.getX() - Host.MINECRAFT.player.getX();
        return frame.items().stream()
                .filter(item -> item.displayContext() == ItemDisplayContext.FIXED && Math.abs(item.pose().m30() - x) < 0.5)
                .sorted(Comparator.comparingDouble(item -> item.pose().m30()))
                .map(item -> BuiltInRegistries.ITEM.getKey(item.stack().getItem()) + " x" + item.stack().getCount()).toList();
    }
}
