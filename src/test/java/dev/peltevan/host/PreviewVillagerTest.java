/*
 * Checks that debug system properties make a player's 50th tick spawn one tagged, frozen preview
 * villager, then follows it through rendered frames: first the offer card fading in on the
 * villager's own tick count, then a typed greeting bubble once its offer window ends. The second
 * test checks that nothing spawns without a property, which tagged villagers are removed or kept,
 * and that one player spawns one preview. Properties are set before Host.join and cleared in
 * finally blocks, so other tests never see them. previews() finds spawned villagers in the server
 * level by their preview tag.
 */
package dev.peltevan.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J17: with a debug property, the player's 50th tick spawns the fixed preview villager. */
class PreviewVillagerTest {
    @Test
    void thePreviewFarmerStandsAheadOffersOnItsOwnClockThenGreets() {
        System.setProperty("peltevan.debug.offer_preview", "true");
        System.setProperty("peltevan.debug.dialogue_preview", "true");
        try {
            Host.join();
            // 49 ticks leave the player one short of its 50th tick, so no preview may exist yet;
            // the single tick after it is the one that spawns.
            Host.tick(49);
            assertTrue(previews().isEmpty());
            Host.tick(1);
            Villager preview = previews().get(0);
            // 3 blocks along the view from the eyes (+z here), its middle near eye level, facing back.
            Vec3 eyes = Host.MINECRAFT.player.getEyePosition();
            // The target point takes the preview's own y, so only horizontal placement is checked:
            // x equal to the eye x and z three blocks past the eye z, within a squared distance of
            // 1e-6.
            assertEquals(0.0, preview.distanceToSqr(new Vec3(eyes.x, preview.getY(), eyes.z + 3.0)), 1e-6);
            // The box middle is y plus half the bounding-box height; it must sit within 0.05 block
            // of eye height.
            assertEquals(eyes.y, preview.getY() + preview.getBbHeight() / 2.0, 0.05);
            // A yaw of 180 degrees faces -z, back toward a player looking along +z.
            assertEquals(180.0F, preview.getYRot(), 1e-4);
            assertEquals("minecraft:farmer", preview.getVillagerData().profession().getRegisteredName());
            assertEquals(2, preview.getVillagerData().level());
            assertTrue(preview.isNoAi() && preview.isNoGravity() && preview.isInvulnerable());
            assertEquals("PelteVanOfferPreview", preview.getCustomName().getString());
            assertFalse(preview.isCustomNameVisible());
            assertEquals(Set.of("PelteVanOfferPreview"), preview.entityTags());

            // The offer follows the preview's own tick count: at its 8th tick it is half faded in.
            Villager client = Host.client(preview);
            // Ticking 8 minus the client copy's current tickCount lands that copy on tick 8
            // whatever it had reached at spawn; a copy at tick 1 gets 7 more.
            Host.tick(8 - client.tickCount);
            SubmitNodeStorage frame = Host.MINECRAFT.renderFrame(0.0F);
            assertTrue(OfferCardTest.hasCard(frame));
            // The top byte of each text colour is its alpha, and 0x80 (128 of 255) is half
            // opacity.
            assertTrue(frame.texts().stream().allMatch(text -> text.color() >>> 24 == 0x80));

            // Once its 300-tick offer window has passed, it greets by itself in a bubble.
            Host.tick(300 - client.tickCount);
            assertFalse(OfferCardTest.hasCard(Host.MINECRAFT.renderFrame(0.0F)));
            Host.tick(10);
            // The caret glyph in any submitted text marks a greeting being typed in the bubble.
            assertTrue(Host.MINECRAFT.renderFrame(0.0F).texts().stream().anyMatch(text -> text.text().contains("▏")));
        } finally {
            System.clearProperty("peltevan.debug.offer_preview");
            System.clearProperty("peltevan.debug.dialogue_preview");
        }
    }

    @Test
    void nothingWithoutAPropertyOncePerPlayerNearbyPreviewsReplaced() {
        Host.join();
        // 60 ticks pass the 50th tick with no property set and still spawn nothing.
        Host.tick(60);
        assertTrue(previews().isEmpty());

        // With only the awareness property, a preview still spawns, and it also carries the
        // treasure preview tag checked below.
        System.setProperty("peltevan.debug.awareness_preview", "true");
        try {
            Host.join();
            // The offer-test villager at x 10.5 must be removed, while the old preview at x 70.5
            // and the untagged villager at x -10.5 must remain.
            Villager test = Host.villager(VillagerProfession.MASON, 1, 10.5, 0.5);
            test.addTag("PelteVanOfferTest");
            Villager farOld = Host.villager(VillagerProfession.MASON, 1, 70.5, 0.5);
            farOld.addTag("PelteVanOfferPreview");
            Villager plain = Host.villager(VillagerProfession.MASON, 1, -10.5, 0.5);
            Host.tick(50);
            assertTrue(test.isRemoved());
            assertFalse(farOld.isRemoved() || plain.isRemoved());
            // The same player never spawns a second one.
            Host.tick(100);
            // farOld already carries the preview tag, so it is left out to count only what the
            // player spawned.
            List<Villager> spawned = previews().stream().filter(villager -> villager != farOld).toList();
            assertEquals(1, spawned.size());
            assertEquals(Set.of("PelteVanOfferPreview", "PelteVanTreasurePreview"), spawned.get(0).entityTags());
        } finally {
            System.clearProperty("peltevan.debug.awareness_preview");
        }
    }

    private static List<Villager> previews() {
        return Host.level().getAllEntities().stream()
                .filter(entity -> entity instanceof Villager && entity.entityTags().contains("PelteVanOfferPreview"))
                .map(Villager.class::cast).toList();
    }
}
