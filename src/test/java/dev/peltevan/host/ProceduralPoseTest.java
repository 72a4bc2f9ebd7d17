package dev.peltevan.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.peltevan.fabric.render.RareVillagerOfferRenderer;
import dev.peltevan.fabric.render.VillagerRigStateStore;

import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.SubmitNodeStorage.PartState;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;

/** J3: VillagerModel.setupAnim in a rendered frame carries the mod's procedural pose. */
class ProceduralPoseTest {
    @Test
    void setupAnimAddsEachVillagersPoseAndTakesItBackNextTime() {
        Host.join();
        // Unemployed villagers never run an offer pulse, so only the trader's arms may be hidden;
        // 8 blocks apart, no two can pair up for a talk (which would stop the walker).
        Villager idle = Host.villager(VillagerProfession.NONE, 1, 8.5, 3.5);
        Villager walker = Host.villager(VillagerProfession.NONE, 1, 0.5, 3.5);
        walker.getNavigation().moveTo(0.5, 64.0, 40.0, 0.2);
        Villager sleeper = Host.villager(VillagerProfession.NONE, 1, 4.5, 3.5);
        sleeper.startSleeping(sleeper.blockPosition());
        Villager trader = Host.villager(VillagerProfession.FARMER, 2, -7.5, 3.5);
        trader.notifyTrade(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(Items.EMERALD), 1, 1, 0.0F));
        Host.tick(40);

        SubmitNodeStorage frame = Host.MINECRAFT.renderFrame(0.0F);
        Map<String, PartState> idlePose = model(frame, idle);
        // Vanilla never turns the body, so its rotation is the mod's offset alone. All villagers
        // share one model, so the sleeper's still body also shows the others' offsets taken back.
        VillagerRigStateStore.RigState rig = VillagerRigStateStore.get(RareVillagerOfferRenderer.entityKey(idle));
        assertEquals(rig.bodyPitch, idlePose.get("body").xRot(), 1e-6F);
        assertNotEquals(0.0F, idlePose.get("body").zRot());
        assertEquals(0.0F, model(frame, sleeper).get("body").zRot(), 1e-6F);
        // Only the walk layer rolls the legs; vanilla sets their pitch and yaw.
        assertNotEquals(0.0F, model(frame, walker).get("right_leg").zRot());
        assertEquals(0.0F, idlePose.get("right_leg").zRot());
        assertFalse(idlePose.get("body/jacket").visible());
        assertTrue(idlePose.get("arms").visible());
        // The purchase animation draws its own arms.
        assertFalse(model(frame, trader).get("arms").visible());

        // The same frame again gives the same pose; as a baby it differs.
        assertEquals(idlePose, model(Host.MINECRAFT.renderFrame(0.0F), idle));
        Host.client(idle).setBaby(true);
        assertNotEquals(idlePose, model(Host.MINECRAFT.renderFrame(0.0F), idle));
        Host.client(idle).setBaby(false);
        assertEquals(idlePose, model(Host.MINECRAFT.renderFrame(0.0F), idle));
    }

    /** The vanilla model's parts as submitted for this villager, found by its x from the camera. */
    private static Map<String, PartState> model(SubmitNodeStorage frame, Villager villager) {
        double x = villager.getX() - Host.MINECRAFT.player.getX();
        return frame.modelParts().stream()
                .filter(part -> part.parts().containsKey("body/jacket") && Math.abs(part.pose().m30() - x) < 1e-3)
                .findFirst().orElseThrow().parts();
    }
}
