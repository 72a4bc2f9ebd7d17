package dev.peltevan.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.peltevan.fabric.interaction.VillagerDialogueTracker;
import dev.peltevan.fabric.interaction.VillagerSpeechTracker;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.Test;

/** J10: villager voice sounds reach the client as sound packets and make the villager speak. */
class VillagerVoiceTest {
    private static final int POSITIVE = 0x72E59B;
    private static final int TRADE = 0x68D7A0;
    private static final int HURT = 0xEE746D;
    private static final int GREETING = 0xF4C76C;

    @Test
    void aVoiceSoundMakesTheNearestOrTheBoundVillagerSpeak() {
        Host.join();
        Villager speaker = quiet(2.5, 4.5);
        Villager neighbour = quiet(3.5, 4.5);
        // The server plays the sound at the speaker's feet: a positional packet, one block from the neighbour.
        speaker.playSound(SoundEvents.VILLAGER_YES, 1.0F, 1.0F);
        assertTrue(VillagerSpeechTracker.isSpeaking(Host.client(speaker)));
        assertFalse(VillagerSpeechTracker.isSpeaking(Host.client(neighbour)));

        // A sound bound to the neighbour names it by id.
        Host.level().playSound(null, neighbour, SoundEvents.VILLAGER_TRADE, SoundSource.NEUTRAL, 1.0F, 1.0F);
        assertTrue(VillagerSpeechTracker.isSpeaking(Host.client(neighbour)));
        Host.tick(10);
        assertEquals(POSITIVE, bubble(speaker));
        assertEquals(TRADE, bubble(neighbour));
    }

    @Test
    void onlyALivingVillagerWithinTwoBlocksOfAVoiceSoundHearsIt() {
        Host.join();
        // The search box reaches both villagers' boxes; the 2-block distance decides.
        Villager near = Host.villager(VillagerProfession.NONE, 1, 4.5, 4.5);
        Villager far = Host.villager(VillagerProfession.NONE, 1, 12.5, 4.5);
        point(SoundEvents.VILLAGER_YES, 4.5 + 1.4, 4.5 + 1.4);
        point(SoundEvents.VILLAGER_YES, 12.5 + 1.5, 4.5 + 1.5);
        assertTrue(VillagerSpeechTracker.isSpeaking(Host.client(near)));
        assertFalse(VillagerSpeechTracker.isSpeaking(Host.client(far)));

        // A non-voice sound is ignored; another instance of a voice sound's id counts as that sound.
        Villager listener = Host.villager(VillagerProfession.NONE, 1, 20.5, 4.5);
        point(SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("entity.cow.ambient")), 20.5, 4.5);
        assertFalse(VillagerSpeechTracker.isSpeaking(Host.client(listener)));
        point(new SoundEvent(SoundEvents.VILLAGER_NO.location()), 20.5, 4.5);
        assertTrue(VillagerSpeechTracker.isSpeaking(Host.client(listener)));

        // A dead villager at the sound is passed over for the living one half a block away.
        Villager living = Host.villager(VillagerProfession.NONE, 1, 4.5, 12.5);
        Villager dead = Host.villager(VillagerProfession.NONE, 1, 4.5, 13.0);
        Host.client(dead).setHealth(0.0F);
        point(SoundEvents.VILLAGER_YES, 4.5, 13.0);
        assertTrue(VillagerSpeechTracker.isSpeaking(Host.client(living)));
        assertFalse(VillagerSpeechTracker.isSpeaking(Host.client(dead)));

        // Bound sounds: a non-voice one and an entity the client does not know change nothing.
        Villager bound = Host.villager(VillagerProfession.NONE, 1, 12.5, 12.5);
        Host.level().playSound(null, bound, SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block.bell.use")),
                SoundSource.NEUTRAL, 1.0F, 1.0F);
        assertFalse(VillagerSpeechTracker.isSpeaking(Host.client(bound)));
        Villager unknown = EntityTypes.VILLAGER.create(Host.level(), EntitySpawnReason.NATURAL);
        Host.level().playSound(null, unknown, SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0F, 1.0F);
        assertFalse(VillagerSpeechTracker.isSpeaking(unknown));
    }

    @Test
    void speechLastsTheSoundsTimeOverItsClampedPitch() throws InterruptedException {
        Host.join();
        Villager fast = Host.villager(VillagerProfession.NONE, 1, 3.5, 4.5);
        Villager slow = Host.villager(VillagerProfession.NONE, 1, 8.5, 4.5);
        Villager merged = Host.villager(VillagerProfession.NONE, 1, 13.5, 4.5);
        long start = System.nanoTime();
        // Hurt is 360 ms: pitch 2.0 clamps to 1.55 (232 ms), pitch 0.3 to 0.65 (553 ms).
        fast.playSound(SoundEvents.VILLAGER_HURT, 1.0F, 2.0F);
        slow.playSound(SoundEvents.VILLAGER_HURT, 1.0F, 0.3F);
        merged.playSound(SoundEvents.VILLAGER_HURT, 1.0F, 0.3F);
        // A later, shorter sound (500 ms / 1.55 = 322 ms) must not cut the running window.
        merged.playSound(SoundEvents.VILLAGER_TRADE, 1.0F, 1.55F);
        long[] ends = new long[3];
        Villager[] clients = {Host.client(fast), Host.client(slow), Host.client(merged)};
        while ((ends[0] == 0 || ends[1] == 0 || ends[2] == 0) && System.nanoTime() - start < 3_000_000_000L) {
            for (int i = 0; i < 3; i++) {
                // Read after the check, so a window can never seem shorter than it was.
                if (ends[i] == 0 && !VillagerSpeechTracker.isSpeaking(clients[i])) {
                    ends[i] = (System.nanoTime() - start) / 1_000_000L;
                }
            }
            Thread.sleep(5);
        }
        assertTrue(ends[0] >= 232 && ends[0] < ends[1], "fast " + ends[0] + " ms, slow " + ends[1] + " ms");
        // Unclamped, pitch 0.3 would speak for 1200 ms.
        assertTrue(ends[1] >= 553 && ends[1] < 1_000, "slow " + ends[1] + " ms");
        assertTrue(ends[2] >= 553, "merged " + ends[2] + " ms");
    }

    @Test
    void voiceCuesGiveWayToTheGuardHigherPrioritiesAndDistance() {
        Host.join();
        Villager villager = quiet(2.5, 4.5);
        villager.playSound(SoundEvents.VILLAGER_YES, 1.0F, 1.0F);
        Host.tick(10);
        // Within 30 ticks of the last bubble an unforced cue does not replace it; after that it does.
        villager.playSound(SoundEvents.VILLAGER_TRADE, 1.0F, 1.0F);
        assertEquals(POSITIVE, bubble(villager));
        Host.tick(25);
        villager.playSound(SoundEvents.VILLAGER_TRADE, 1.0F, 1.0F);
        assertEquals(TRADE, bubble(villager));
        Host.tick(35);
        villager.playSound(SoundEvents.VILLAGER_HURT, 1.0F, 1.0F);
        Host.tick(35);
        // While hurt (priority 2) shows, neither a plain cue nor a greeting may replace it ...
        villager.playSound(SoundEvents.VILLAGER_YES, 1.0F, 1.0F);
        greet(villager);
        assertEquals(HURT, bubble(villager));
        Host.tick(110);
        // ... and the refused greeting did not start its cooldown: once hurt is over a greeting
        // replaces even a cue started the same tick (a forced cue skips the guard).
        villager.playSound(SoundEvents.VILLAGER_YES, 1.0F, 1.0F);
        greet(villager);
        assertEquals(GREETING, bubble(villager));

        // A villager over 18 blocks from the player speaks, but its cue is never stored: it stays
        // hidden when it comes near. Death has a speaking time but no cue.
        Villager distant = quiet(0.5, 20.5);
        distant.playSound(SoundEvents.VILLAGER_YES, 1.0F, 1.0F);
        assertTrue(VillagerSpeechTracker.isSpeaking(Host.client(distant)));
        distant.setPos(6.5, 64.0, 4.5);
        Villager dying = quiet(-4.5, 4.5);
        dying.playSound(SoundEvents.VILLAGER_DEATH, 1.0F, 1.0F);
        assertTrue(VillagerSpeechTracker.isSpeaking(Host.client(dying)));
        Host.tick(10);
        assertFalse(VillagerDialogueTracker.sample(Host.client(distant), 0.0F).visible());
        assertFalse(VillagerDialogueTracker.sample(Host.client(dying), 0.0F).visible());
    }

    /** A villager with no AI, so no talk between villagers starts a bubble of its own. */
    private static Villager quiet(double x, double z) {
        Villager villager = Host.villager(VillagerProfession.NONE, 1, x, z);
        villager.setNoAi(true);
        return villager;
    }

    private static void point(SoundEvent sound, double x, double z) {
        Host.level().playSound(null, x, 64.0, z, sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    private static void greet(Villager villager) {
        Villager client = Host.client(villager);
        Host.MINECRAFT.gameMode.interact(Host.MINECRAFT.player, client, new EntityHitResult(client), InteractionHand.MAIN_HAND);
    }

    /** The accent of the villager's shown bubble, which names its cue. */
    private static int bubble(Villager villager) {
        VillagerDialogueTracker.DialogueFrame frame = VillagerDialogueTracker.sample(Host.client(villager), 0.0F);
        assertTrue(frame.visible());
        return frame.accentRgb();
    }
}
