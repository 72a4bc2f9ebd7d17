/*
 * Encodes villager events as single status bytes and decodes them back, and also decides which
 * villagers carry the treasure clue. Codes 100 and 101 are fixed. Conversation codes start at 102
 * with four consecutive values per topic, and threat codes follow the last conversation code with
 * three per threat. The encoders clamp the turn and cast to byte, which wraps values above 127 to
 * negatives; the decoders undo this with Byte.toUnsignedInt. Each decoder expects a status that
 * the matching is...Status check has accepted.
 */
package dev.peltevan.fabric.interaction;

import dev.peltevan.animation.villager.VillagerConversationCatalog;
import dev.peltevan.animation.villager.VillagerThreatDialogueCatalog;

import java.util.UUID;

/** Stable mapping between villager entity event status bytes and their meaning. */
public final class VillagerAwarenessEvents {
    public static final byte FIRE_ALERT = 100;
    public static final byte TREASURE_REVEAL = 101;

    /** Hash-based 1/64 chance; roughly one in 64 villagers possesses the clue. */
    public static final int TREASURE_RARITY = 64;

    private static final int CONVERSATION_FIRST_STATUS = 102;
    private static final int CONVERSATION_TURN_COUNT = 4;
    /**
     * The threat block begins exactly where the conversation block ends, so adding a conversation
     * Topic shifts every threat code.
     */
    private static final int THREAT_FIRST_STATUS =
            CONVERSATION_FIRST_STATUS + VillagerConversationCatalog.Topic.values().length * CONVERSATION_TURN_COUNT;
    private static final int THREAT_TURN_COUNT = 3;

    private static final long TREASURE_SALT = 0xA54FF53A5F1D36F1L;

    private VillagerAwarenessEvents() {
    }

    /**
     * XORs both UUID halves with the salt and hashes the result, so the same UUID always gets the
     * same answer without any stored flag. Keeping only hashes whose residue mod 64 is zero
     * selects about one UUID in 64.
     */
    public static boolean isTreasureInformant(UUID uuid) {
        long key = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits()
                ^ TREASURE_SALT;
        return Math.floorMod(mix64(key), TREASURE_RARITY) == 0L;
    }

    public static byte conversationStatus(VillagerConversationCatalog.Topic topic, int turn) {
        // Example: topic ordinal 1 at turn 2 encodes as 102 + 4 + 2 = 108. A turn of 9 is clamped
        // to 3 first.
        int safeTurn = Math.max(0, Math.min(CONVERSATION_TURN_COUNT - 1, turn));
        return (byte) (CONVERSATION_FIRST_STATUS + topic.ordinal() * CONVERSATION_TURN_COUNT
                + safeTurn);
    }

    public static boolean isConversationStatus(byte status) {
        // The unsigned read turns a wrapped byte back into its code, for example -126 into 130,
        // before the range test.
        int unsigned = Byte.toUnsignedInt(status);
        int count = VillagerConversationCatalog.Topic.values().length * CONVERSATION_TURN_COUNT;
        return unsigned >= CONVERSATION_FIRST_STATUS
                && unsigned < CONVERSATION_FIRST_STATUS + count;
    }

    public static VillagerConversationCatalog.Topic conversationTopic(byte status) {
        // Call only after isConversationStatus returns true. The offset divided by four is the
        // topic ordinal.
        int offset = Byte.toUnsignedInt(status) - CONVERSATION_FIRST_STATUS;
        return VillagerConversationCatalog.Topic.values()[offset / CONVERSATION_TURN_COUNT];
    }

    public static int conversationTurn(byte status) {
        int offset = Byte.toUnsignedInt(status) - CONVERSATION_FIRST_STATUS;
        // floorMod of the same offset yields the turn, 0..3, within the topic's block.
        return Math.floorMod(offset, CONVERSATION_TURN_COUNT);
    }

    public static byte threatStatus(VillagerThreatDialogueCatalog.Threat threat, int turn) {
        int safeTurn = Math.max(0, Math.min(THREAT_TURN_COUNT - 1, turn));
        // Example: with T conversation topics, SKELETON (ordinal 4) at turn 1 encodes as 102 + 4T
        // + 13. Decoding that offset of 13, threatType computes 13 / 3 = 4 and threatTurn computes
        // 13 mod 3 = 1.
        return (byte) (THREAT_FIRST_STATUS + threat.ordinal() * THREAT_TURN_COUNT + safeTurn);
    }

    public static boolean isThreatStatus(byte status) {
        int unsigned = Byte.toUnsignedInt(status);
        int count = VillagerThreatDialogueCatalog.Threat.values().length * THREAT_TURN_COUNT;
        return unsigned >= THREAT_FIRST_STATUS && unsigned < THREAT_FIRST_STATUS + count;
    }

    public static VillagerThreatDialogueCatalog.Threat threatType(byte status) {
        // Valid only for statuses accepted by isThreatStatus, so that the offset indexes an
        // existing Threat.
        int offset = Byte.toUnsignedInt(status) - THREAT_FIRST_STATUS;
        return VillagerThreatDialogueCatalog.Threat.values()[offset / THREAT_TURN_COUNT];
    }

    public static int threatTurn(byte status) {
        int offset = Byte.toUnsignedInt(status) - THREAT_FIRST_STATUS;
        return Math.floorMod(offset, THREAT_TURN_COUNT);
    }

    /** SplitMix64 finalizer. */
    private static long mix64(long value) {
        // Repeats the mixer in VillagerThreatDialogueCatalog step for step. Changing the constants
        // here changes which UUIDs count as informants.
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}
