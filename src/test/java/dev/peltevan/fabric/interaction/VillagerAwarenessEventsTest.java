package dev.peltevan.fabric.interaction;

import static dev.peltevan.fabric.interaction.VillagerAwarenessEvents.conversationStatus;
import static dev.peltevan.fabric.interaction.VillagerAwarenessEvents.isConversationStatus;
import static dev.peltevan.fabric.interaction.VillagerAwarenessEvents.isThreatStatus;
import static dev.peltevan.fabric.interaction.VillagerAwarenessEvents.threatStatus;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.peltevan.animation.villager.VillagerConversationCatalog;
import dev.peltevan.animation.villager.VillagerConversationCatalog.Topic;
import dev.peltevan.animation.villager.VillagerThreatDialogueCatalog;
import dev.peltevan.animation.villager.VillagerThreatDialogueCatalog.Threat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The entity event bytes that carry talk (J15) and threat (J16) turns, and the lines they show. */
class VillagerAwarenessEventsTest {
    @Test
    void everyTalkAndThreatTurnHasItsOwnByteThatDecodesBack() {
        // Fire alert, treasure reveal and purchase (-36) go through the same client handler, so
        // neither block may take them.
        Set<Byte> used = new HashSet<>(List.of(VillagerAwarenessEvents.FIRE_ALERT,
                VillagerAwarenessEvents.TREASURE_REVEAL, (byte) -36));
        used.forEach(other -> assertFalse(isConversationStatus(other) || isThreatStatus(other), "" + other));
        for (Topic topic : Topic.values()) {
            for (int turn = 0; turn < 4; turn++) {
                byte status = conversationStatus(topic, turn);
                assertTrue(used.add(status) && isConversationStatus(status) && !isThreatStatus(status), topic + " " + turn);
                assertEquals(List.of(topic, turn), List.of(VillagerAwarenessEvents.conversationTopic(status),
                        VillagerAwarenessEvents.conversationTurn(status)));
            }
        }
        // Threat bytes pass 127, so they only decode back when read unsigned.
        for (Threat threat : Threat.values()) {
            for (int turn = 0; turn < 3; turn++) {
                byte status = threatStatus(threat, turn);
                assertTrue(used.add(status) && isThreatStatus(status) && !isConversationStatus(status), threat + " " + turn);
                assertEquals(List.of(threat, turn), List.of(VillagerAwarenessEvents.threatType(status),
                        VillagerAwarenessEvents.threatTurn(status)));
            }
        }
    }

    @Test
    void everyTopicAndThreatHasAFilledLineForEveryTurn() {
        // 256 seeds reach every exchange of every list. A missing or empty list throws, a misspelt
        // placeholder stays in braces; minecraft:none takes the default voice.
        for (long seed = 0; seed < 256; seed++) {
            for (Topic topic : Topic.values()) {
                for (int turn = 0; turn < 4; turn++) {
                    String line = VillagerConversationCatalog.select(topic, turn, "minecraft:farmer", "minecraft:none",
                            seed, VillagerConversationCatalog.DayPhase.NIGHT, VillagerConversationCatalog.Weather.RAIN);
                    assertFalse(line.isBlank() || line.contains("{") || line.contains("}"), topic + ": " + line);
                }
            }
            for (Threat threat : Threat.values()) {
                for (int turn = 0; turn < 3; turn++) {
                    assertFalse(VillagerThreatDialogueCatalog.select(threat, turn, seed).isBlank(), threat + " " + turn);
                }
            }
        }
    }
}
