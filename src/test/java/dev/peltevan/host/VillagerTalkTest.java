package dev.peltevan.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.peltevan.animation.villager.VillagerConversationCatalog;
import dev.peltevan.animation.villager.VillagerThreatDialogueCatalog;
import dev.peltevan.animation.villager.VillagerThreatDialogueCatalog.Threat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

import net.minecraft.client.multiplayer.ClientLevel.PlayedSound;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** J15 villager talk and J16 threat alerts, from server ticks to the client's bubbles and sounds. */
class VillagerTalkTest {
    /** The volumes the client plays talk and threat turns at. */
    private static final float TALK_VOLUME = 0.62F;
    private static final float THREAT_VOLUME = 0.76F;

    @Test
    void twoVillagersNearThePlayerHoldAFourTurnTalkShownInTheirBubbles() {
        Host.join();
        // Farther than 12 blocks, so no rare offer card (which hides the bubble) shows over them.
        Villager farmer = Host.villager(VillagerProfession.FARMER, 1, 2.5, 14.5);
        Villager librarian = Host.villager(VillagerProfession.LIBRARIAN, 1, 5.5, 14.5);
        awaitTalk();
        Watch watch = Watch.run(460, TALK_VOLUME, Host.MINECRAFT.level.playedSounds().size() - 1, farmer, librarian);

        assertEquals(List.of(0, 108, 216, 324), watch.turnSteps, "turns 108 ticks apart");
        Villager first = watch.speakers.get(0);
        Villager second = first == farmer ? librarian : farmer;
        assertEquals(List.of(first, second, first, second), watch.speakers);
        List<String> firstLines = watch.lines.get(first);
        List<String> secondLines = watch.lines.get(second);
        assertEquals(List.of(2, 2), List.of(firstLines.size(), secondLines.size()), watch.lines.toString());
        List<String> shown = List.of(firstLines.get(0), secondLines.get(0), firstLines.get(1), secondLines.get(1));
        // The four lines are one exchange of the catalog (under the client's seed), each filled in
        // with its speaker's and listener's professions.
        List<String> professions = List.of(first.getVillagerData().profession().getRegisteredName(),
                second.getVillagerData().profession().getRegisteredName());
        assertTrue(Arrays.stream(VillagerConversationCatalog.Topic.values()).anyMatch(topic ->
                Arrays.stream(VillagerConversationCatalog.DayPhase.values()).anyMatch(phase ->
                        someSeedGives(shown, (seed, turn) -> VillagerConversationCatalog.select(topic, turn,
                                professions.get(turn % 2), professions.get(1 - turn % 2), seed, phase,
                                VillagerConversationCatalog.Weather.CLEAR)))), shown.toString());
    }

    @Test
    void aTalkStopsWhenAVillagerSleepsTradesPanicsOrSeesAMonsterAndItsPlaceStaysQuietAfter() {
        for (int gate = 0; gate < 4; gate++) {
            Host.join();
            Villager first = Host.villager(VillagerProfession.FARMER, 1, 2.5, 14.5);
            Villager second = Host.villager(VillagerProfession.LIBRARIAN, 1, 5.5, 14.5);
            awaitTalk();
            switch (gate) {
                case 0 -> second.startSleeping(second.blockPosition());
                case 1 -> second.setTradingPlayer(Host.MINECRAFT.getSingleplayerServer().getPlayer());
                case 2 -> second.getBrain().setMemory(MemoryModuleType.IS_PANICKING, true);
                default -> {
                    Monster zombie = EntityTypes.ZOMBIE.create(Host.level(), EntitySpawnReason.NATURAL);
                    zombie.setPos(4.0, 64.0, 24.5);
                    Host.level().addFreshEntity(zombie);
                }
            }
            Host.tick(120); // past the second turn's time
            assertEquals(1, talkSounds(), "gate " + gate);
            if (gate == 0) {
                // Cooldowns set at the talk's start keep the pair, and a fresh pair beside it, quiet.
                second.stopSleeping();
                Host.villager(VillagerProfession.MASON, 1, 2.5, 18.5);
                Host.villager(VillagerProfession.CLERIC, 1, 5.5, 18.5);
                Host.tick(2_500);
                assertEquals(1, talkSounds(), "talks during the cooldowns");
            }
        }
        // The monster's alert took the place of the talk.
        assertTrue(Host.MINECRAFT.level.playedSounds().stream().anyMatch(sound -> sound.volume() == THREAT_VOLUME));
    }

    @Test
    void aZombieMakesAWitnessAndResponderCallOutThreeLinesAndFleeHome() {
        Watch watch = alert(EntityTypes.ZOMBIE, 240);
        Villager witness = watch.speakers.get(0);
        Villager responder = watch.speakers.get(1);

        int start = watch.turnSteps.get(0);
        assertEquals(List.of(start, start + 54, start + 108), watch.turnSteps, "zombie turns 54 ticks apart");
        assertEquals(List.of(witness, responder, witness), watch.speakers);
        // The first turn has the ambient sound, the later ones the higher "no" (gap 7).
        assertEquals(List.of(SoundEvents.VILLAGER_AMBIENT, SoundEvents.VILLAGER_NO, SoundEvents.VILLAGER_NO),
                watch.sounds.stream().map(PlayedSound::sound).toList());
        assertEquals(List.of(1.02F, 1.12F, 1.12F), watch.sounds.stream().map(PlayedSound::pitch).toList());
        List<String> shown = List.of(watch.lines.get(witness).get(0), watch.lines.get(responder).get(0),
                watch.lines.get(witness).get(1));
        assertEquals(Threat.ZOMBIE, threatOf(shown), shown.toString());
        // Where each spoke its later turn: on the straight way home (x kept), well away from the
        // start (z 9.5 and 16.5).
        PlayedSound responderTurn = watch.sounds.get(1);
        PlayedSound witnessTurn = watch.sounds.get(2);
        assertEquals(List.of(3.5, -1.5), List.of(responderTurn.x(), witnessTurn.x()));
        assertTrue(responderTurn.z() < 4.5 && witnessTurn.z() < 6.5, responderTurn + " " + witnessTurn);
    }

    @Test
    void eachMonsterKindGetsItsOwnLinesAndCreepersAndRavagersFasterTurns() {
        Map.<EntityType<? extends Monster>, Threat>of(EntityTypes.PILLAGER, Threat.PILLAGER,
                EntityTypes.VINDICATOR, Threat.PILLAGER, EntityTypes.EVOKER, Threat.PILLAGER,
                EntityTypes.RAVAGER, Threat.RAVAGER, EntityTypes.WITCH, Threat.WITCH,
                EntityTypes.SKELETON, Threat.SKELETON, EntityTypes.CREEPER, Threat.CREEPER,
                EntityTypes.SPIDER, Threat.SPIDER).forEach((type, threat) -> {
            Watch watch = alert(type, 100);
            String warning = watch.lines.get(watch.speakers.get(0)).get(0);
            assertEquals(threat, threatOf(List.of(warning)), type.getName() + ": " + warning);
            int spacing = threat == Threat.CREEPER || threat == Threat.RAVAGER ? 34 : 54;
            assertEquals(spacing, watch.turnSteps.get(1) - watch.turnSteps.get(0), type.getName());
        });
    }

    /**
     * A fresh world: a monster 10 blocks from a witness, out of the 16-block reach of a responder 9
     * blocks away. Both walk straight to homes past the player, staying within 18 blocks of it
     * (where bubbles show) and the witness within 32 of the monster (else the alert ends). Neither
     * has a profession with rare offers, whose card would hide the bubble.
     */
    private static Watch alert(EntityType<? extends Monster> type, int steps) {
        Host.join();
        Villager witness = Host.villager(VillagerProfession.NITWIT, 1, -1.5, 16.5);
        Villager responder = Host.villager(VillagerProfession.NONE, 1, 3.5, 9.5);
        witness.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(Level.OVERWORLD, new BlockPos(-2, 64, -14)));
        responder.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(Level.OVERWORLD, new BlockPos(3, 64, -14)));
        Monster monster = type.create(Host.level(), EntitySpawnReason.NATURAL);
        monster.setPos(0.5, 64.0, 26.5);
        Host.level().addFreshEntity(monster);
        return Watch.run(steps, THREAT_VOLUME, 0, witness, responder);
    }

    /** The threat one of whose exchanges opens with these lines. */
    private static Threat threatOf(List<String> lines) {
        return Arrays.stream(Threat.values()).filter(threat -> someSeedGives(lines,
                (seed, turn) -> VillagerThreatDialogueCatalog.select(threat, turn, seed))).findFirst().orElse(null);
    }

    /** Whether, for some seed (256 reach every exchange), turn by turn, line gives the lines shown. */
    private static boolean someSeedGives(List<String> shown, BiFunction<Long, Integer, String> line) {
        return LongStream.range(0, 256).anyMatch(seed -> IntStream.range(0, shown.size())
                .allMatch(turn -> shown.get(turn).equals(line.apply(seed, turn))));
    }

    /** Steps until a talk turn is heard; attempts depend on the villagers' random UUIDs. */
    private static void awaitTalk() {
        for (int step = 0; step < 20_000 && talkSounds() == 0; step++) {
            Host.tick(1);
        }
        assertEquals(1, talkSounds(), "a talk started");
    }

    private static long talkSounds() {
        return Host.MINECRAFT.level.playedSounds().stream().filter(sound -> sound.volume() == TALK_VOLUME).count();
    }

    /** Steps the host, noting each turn's sound (by its volume) and, every 4th step, the bubbles. */
    private static final class Watch {
        final List<Integer> turnSteps = new ArrayList<>();
        final List<PlayedSound> sounds = new ArrayList<>();
        final List<Villager> speakers = new ArrayList<>();
        /** The whole lines each villager's bubble showed, in order. */
        final Map<Villager, List<String>> lines = new HashMap<>();

        /** Step 0 runs no tick and takes the sounds played from index seen on. */
        static Watch run(int steps, float volume, int seen, Villager... villagers) {
            Watch watch = new Watch();
            List<PlayedSound> played = Host.MINECRAFT.level.playedSounds();
            for (int step = 0; step < steps; step++) {
                Host.tick(step == 0 ? 0 : 1);
                for (; seen < played.size(); seen++) {
                    PlayedSound sound = played.get(seen);
                    if (sound.volume() == volume) {
                        watch.turnSteps.add(step);
                        watch.sounds.add(sound);
                        // Villagers here keep their own x while they talk or flee.
                        watch.speakers.add(Arrays.stream(villagers)
                                .filter(villager -> Math.abs(Host.client(villager).getX() - sound.x()) < 0.5)
                                .findFirst().orElseThrow());
                    }
                }
                if (step % 4 == 0) {
                    SubmitNodeStorage frame = Host.MINECRAFT.renderFrame(0.0F);
                    for (Villager villager : villagers) {
                        // A bubble's text pose is translated by its villager's offset from the
                        // camera. The typing caret is left out.
                        double offset = Host.client(villager).getX() - Host.MINECRAFT.player.getEyePosition().x;
                        String text = String.join(" ", frame.texts().stream()
                                .filter(submit -> !submit.text().equals("\u258F") && Math.abs(submit.pose().m30() - offset) < 0.3)
                                .map(SubmitNodeStorage.TextSubmit::text)
                                .toList());
                        List<String> said = watch.lines.computeIfAbsent(villager, key -> new ArrayList<>());
                        // A line types out a character at a time: grow it until another starts.
                        if (!said.isEmpty() && text.startsWith(said.get(said.size() - 1))) {
                            said.set(said.size() - 1, text);
                        } else if (!text.isEmpty() && (said.isEmpty() || !said.get(said.size() - 1).startsWith(text))) {
                            said.add(text);
                        }
                    }
                }
            }
            return watch;
        }
    }
}
