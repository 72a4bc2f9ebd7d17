package dev.peltevan.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.peltevan.fabric.interaction.VillagerDialogueTracker;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.Test;

/** J9: a villager with a current dialogue line is drawn with the typed-out speech bubble. */
class SpeechBubbleTest {
    private static final String CARET = "▏";

    @Test
    void aGreetingIsTypedOutInAFramedBubbleThatFadesInAndOut() {
        Host.join();
        // A nitwit has no offer card, which would hide the bubble.
        Villager villager = Host.client(Host.villager(VillagerProfession.NITWIT, 1, 0.5, 3.5));
        Host.MINECRAFT.gameMode.interact(Host.MINECRAFT.player, villager, new EntityHitResult(villager),
                InteractionHand.MAIN_HAND);
        assertTrue(Host.MINECRAFT.renderFrame(0.0F).texts().isEmpty(), "fully faded at its first tick");

        // Four ticks in: half faded in (alpha 0x80), one character typed, the caret after it.
        Host.tick(4);
        SubmitNodeStorage typing = Host.MINECRAFT.renderFrame(0.0F);
        List<String> partial = strings(typing);
        assertEquals(2, partial.size());
        assertEquals(CARET, partial.get(1));
        assertEquals(1, partial.get(0).length());
        assertTrue(typing.texts().stream().allMatch(text -> text.color() >>> 24 == 0x80));
        for (String name : List.of("villager_frame", "villager_pointer")) {
            assertTrue(OfferCardTest.draws(typing, "dynamic/dialogue/" + name));
            assertNotNull(Host.MINECRAFT.getTextureManager()
                    .getTexture(Identifier.fromNamespaceAndPath("peltevan", "dynamic/dialogue/" + name)));
        }

        // Later the whole line stands without the caret, then the bubble fades out and is gone.
        Host.tick(66);
        String line = VillagerDialogueTracker.sample(villager, 0.0F).message();
        assertTrue(line.startsWith(partial.get(0)));
        assertEquals(line, String.join(" ", strings(Host.MINECRAFT.renderFrame(0.0F))));
        // Every frame from here on is at most as opaque as the one before, fading to nothing.
        int previous = 255;
        boolean faded = false;
        for (int step = 0; step < 90; step++, Host.tick(1)) {
            List<SubmitNodeStorage.TextSubmit> texts = Host.MINECRAFT.renderFrame(0.0F).texts();
            int alpha = texts.isEmpty() ? 0 : texts.get(0).color() >>> 24;
            assertTrue(alpha <= previous && (step > 0 || alpha == 255), step + ": " + alpha);
            faded |= alpha > 4 && alpha < 255;
            previous = alpha;
        }
        assertTrue(faded && previous == 0);
    }

    @Test
    void theBubbleYieldsToTheCardAndLinesKeepCooldownAndPriority() {
        Host.join();
        // While the offer card shows, the tracker holds the greeting but the frame draws the card only.
        Villager farmer = Host.client(Host.villager(VillagerProfession.FARMER, 1, 0.5, 3.5));
        Host.level().setGameTime(OfferCardTest.pulseStart(farmer) + 20);
        Host.tick(1);
        VillagerDialogueTracker.greet(farmer);
        Host.tick(20);
        assertTrue(VillagerDialogueTracker.sample(farmer, 0.0F).visible());
        SubmitNodeStorage frame = Host.MINECRAFT.renderFrame(0.0F);
        assertTrue(OfferCardTest.hasCard(frame));
        assertFalse(OfferCardTest.draws(frame, "dynamic/dialogue/"));

        // A fire alert outranks a greeting: the greeting may not replace it while it shows.
        Villager alarmed = Host.client(Host.villager(VillagerProfession.MASON, 1, -3.5, 0.5));
        VillagerDialogueTracker.alertFire(alarmed);
        String fireLine = VillagerDialogueTracker.sample(alarmed, 10.0F).message();
        Host.tick(5);
        VillagerDialogueTracker.greet(alarmed);
        assertEquals(fireLine, VillagerDialogueTracker.sample(alarmed, 10.0F).message());

        // A greeting is refused for 45 s (900 ticks) after the last one, even once its bubble ended.
        // Alone in a fresh world, so no villager talk starts a line of its own meanwhile.
        Host.join();
        Villager nitwit = Host.client(Host.villager(VillagerProfession.NITWIT, 1, 3.5, 0.5));
        VillagerDialogueTracker.greet(nitwit);
        Host.tick(200);
        VillagerDialogueTracker.greet(nitwit);
        assertFalse(VillagerDialogueTracker.sample(nitwit, 10.0F).visible());
        Host.tick(699);
        VillagerDialogueTracker.greet(nitwit);
        assertFalse(VillagerDialogueTracker.sample(nitwit, 10.0F).visible());
        Host.tick(1);
        VillagerDialogueTracker.greet(nitwit);
        assertTrue(VillagerDialogueTracker.sample(nitwit, 10.0F).visible());
    }

    private static List<String> strings(SubmitNodeStorage frame) {
        return frame.texts().stream().map(SubmitNodeStorage.TextSubmit::text).toList();
    }
}
