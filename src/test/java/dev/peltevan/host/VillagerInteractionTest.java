package dev.peltevan.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.peltevan.fabric.interaction.VillagerDialogueTracker;
import dev.peltevan.fabric.interaction.VillagerInteractionTracker;

import java.util.UUID;

import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.Test;

/** J11: interacting with a villager makes it the current one, keeps it interacting and greets the player. */
class VillagerInteractionTest {
    @Test
    void interactingWithAVillagerGreetsThePlayerByNameOncePerCooldown() {
        Host.join();
        // The greeting line is drawn from the villager's UUID and the game time; this UUID picks,
        // at game time 0, a line that names the player.
        Villager villager = EntityTypes.VILLAGER.create(Host.level(), EntitySpawnReason.NATURAL);
        villager.setUUID(new UUID(0L, 11L));
        villager.setPos(2.5, 64.0, 3.5);
        villager.setNoAi(true);
        Host.level().addFreshEntity(villager);
        trader(villager);
        Villager client = Host.client(villager);

        interact(client);
        assertSame(client, VillagerInteractionTracker.currentVillager());
        assertInstanceOf(MerchantScreen.class, Host.MINECRAFT.gui.screen());
        assertTrue(VillagerInteractionTracker.isInteracting(client));
        Host.tick(40);
        VillagerDialogueTracker.DialogueFrame frame = VillagerDialogueTracker.sample(client, 0.0F);
        assertEquals("Well met, Alex.", frame.message());

        // Within the 900-tick cooldown a new interaction does not restart the greeting's typing.
        Host.MINECRAFT.player.closeContainer();
        interact(client);
        assertEquals(frame.message().length(), VillagerDialogueTracker.sample(client, 0.0F).visibleCharacters());
        Host.MINECRAFT.player.closeContainer();
        Host.tick(860);
        interact(client);
        assertTrue(VillagerDialogueTracker.sample(client, 0.0F).visible());
    }

    @Test
    void theOpeningGraceTheMerchantScreenAndTheShorterClosingGraceKeepItInteracting() throws InterruptedException {
        Host.join();
        // No offers: the villager shakes its head and no screen opens.
        Villager refusing = Host.client(Host.villager(VillagerProfession.NONE, 1, 2.5, 3.5));
        interact(refusing);
        assertNull(Host.MINECRAFT.gui.screen());
        Thread.sleep(500);
        assertTrue(VillagerInteractionTracker.isInteracting(refusing));
        Thread.sleep(500);
        // Past the 0.9 s opening grace the tracker forgets the villager.
        assertFalse(VillagerInteractionTracker.isInteracting(refusing));
        assertNull(VillagerInteractionTracker.currentVillager());

        Villager server = Host.villager(VillagerProfession.NONE, 1, -2.5, 3.5);
        trader(server);
        Villager trading = Host.client(server);
        interact(trading);
        Thread.sleep(1_000);
        assertTrue(VillagerInteractionTracker.isInteracting(trading));
        Host.MINECRAFT.player.closeContainer();
        assertTrue(VillagerInteractionTracker.isInteracting(trading));
        Thread.sleep(500);
        // Once a screen was seen, only the 0.42 s closing grace applies.
        assertFalse(VillagerInteractionTracker.isInteracting(trading));
    }

    @Test
    void otherEntitiesOtherVillagersAndStaleVillagersAreNotTheInteraction() {
        Host.join();
        Villager villager = Host.client(Host.villager(VillagerProfession.NONE, 1, 2.5, 3.5));
        Villager other = Host.client(Host.villager(VillagerProfession.NONE, 1, -2.5, 3.5));
        IronGolem golem = EntityTypes.IRON_GOLEM.create(Host.level(), EntitySpawnReason.NATURAL);
        golem.setPos(0.5, 64.0, 4.5);
        Host.level().addFreshEntity(golem);
        interact(villager);
        interact(Host.client(golem));
        assertSame(villager, VillagerInteractionTracker.currentVillager());
        assertFalse(VillagerInteractionTracker.isInteracting(other));

        // A dead villager is no current villager, and a villager of a world left behind is not interacting.
        villager.setHealth(0.0F);
        assertNull(VillagerInteractionTracker.currentVillager());
        interact(other);
        Host.join();
        assertFalse(VillagerInteractionTracker.isInteracting(other));
        assertNull(VillagerInteractionTracker.currentVillager());
    }

    private static void trader(Villager server) {
        server.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(Items.EMERALD, 2), 4, 1, 0.0F));
    }

    private static void interact(Entity client) {
        Host.MINECRAFT.gameMode.interact(Host.MINECRAFT.player, client, new EntityHitResult(client), InteractionHand.MAIN_HAND);
    }
}
