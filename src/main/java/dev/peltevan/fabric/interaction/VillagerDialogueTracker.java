/*
 * Keeps client-side speech bubble state for villagers near the player. Greetings, villager sounds,
 * fire and treasure alerts, two-villager conversations and threat alerts each pick a line from a
 * catalog and store one DialogueState per villager UUID. sample turns that state into a per-frame
 * DialogueFrame with fade, pop-in scale, bobbing and typewriter progress. All state lives in
 * static maps keyed by villager UUID or by an unordered villager pair. A priority number decides
 * whether a new line may replace one still showing, and the maps are pruned only once they grow
 * past fixed sizes.
 */
package dev.peltevan.fabric.interaction;

import dev.peltevan.animation.villager.VillagerConversationCatalog;
import dev.peltevan.animation.villager.VillagerDialogueCatalog;
import dev.peltevan.animation.villager.VillagerThreatDialogueCatalog;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;

public final class VillagerDialogueTracker {
    /**
     * 18 blocks squared, 324, compared against distanceToSqr so no square root is needed; every
     * trigger path and sample use this range.
     */
    private static final double MAX_DISTANCE_SQUARED = 18.0 * 18.0;
    /**
     * 2400 ticks, two minutes at 20 ticks per second; trigger also uses it to block an ambient
     * line within that time of any earlier line from the same villager.
     */
    private static final int AMBIENT_COOLDOWN_TICKS = 20 * 120;
    /**
     * 700 ticks that must pass after any villager's ambient line before another villager may start
     * one, enforced through nextGlobalAmbientTick.
     */
    private static final int GLOBAL_AMBIENT_COOLDOWN_TICKS = 35 * 20;
    private static final int GREETING_COOLDOWN_TICKS = 45 * 20;
    /**
     * The ambient gate passes only when a hash modulo 6 is 0, so each villager passes in roughly
     * one of six 80-tick windows.
     */
    private static final int AMBIENT_CHANCE_DIVISOR = 6;
    /**
     * A non-forced cue cannot replace a line that started less than 30 ticks ago, even one of
     * lower or equal priority.
     */
    private static final int VOICE_REPLACEMENT_GUARD_TICKS = 30;
    private static final int FADE_IN_TICKS = 8;
    private static final int FADE_OUT_TICKS = 15;
    /**
     * Entries outlive their line; sample removes them 80 ticks after the line ends, and trigger
     * prunes them once there are more than 128.
     */
    private static final Map<UUID, DialogueState> STATES = new HashMap<>();
    private static final Map<UUID, Long> LAST_AMBIENT_TICKS = new HashMap<>();
    private static final Map<UUID, Long> LAST_GREETING_TICKS = new HashMap<>();
    /**
     * Keyed by an unordered pair so both villagers find the same record; a villager with no
     * partner is paired with itself.
     */
    private static final Map<ConversationKey, ClientConversation> CONVERSATIONS = new HashMap<>();
    private static final Map<ConversationKey, ClientThreatAlert> THREAT_ALERTS = new HashMap<>();
    /**
     * The level whose ambient cooldowns are held in LAST_AMBIENT_TICKS and nextGlobalAmbientTick;
     * a different level resets them.
     */
    private static Level ambientCooldownWorld;
    private static long nextGlobalAmbientTick;

    private VillagerDialogueTracker() {
    }

    /**
     * Forced, so it skips the ambient gates and the 30-tick guard, but the 45-second greeting
     * cooldown and the priority check still apply.
     */
    public static void greet(Villager villager) {
        trigger(villager, VillagerDialogueCatalog.Cue.GREETING, true);
    }

    /**
     * Sounds that map to no cue are ignored; sound-driven cues are not forced, so they face the
     * 30-tick guard and, for ambient, every ambient gate.
     */
    public static void hear(Villager villager, SoundEvent sound) {
        VillagerDialogueCatalog.Cue cue = cueFor(sound);
        if (cue != null) {
            trigger(villager, cue, false);
        }
    }

    /**
     * Fire has priority 3, so only a threat line (4) or another priority-3 line that is still
     * showing blocks it.
     */
    public static void alertFire(Villager villager) {
        trigger(villager, VillagerDialogueCatalog.Cue.FIRE, true);
    }

    public static void revealTreasure(Villager villager) {
        trigger(villager, VillagerDialogueCatalog.Cue.TREASURE, true);
    }

    /**
     * turn comes from the caller and picks the line within the topic; both villagers of a pair
     * read the same conversation record, so they share seed, professions, day phase and weather.
     */
    public static void converse(Villager speaker, VillagerConversationCatalog.Topic topic, int turn) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null
            || client.level != speaker.level()
            || speaker.distanceToSqr(client.player) > MAX_DISTANCE_SQUARED) {
            return;
        }
        long now = speaker.level().getGameTime();
        // Reuses the newest record for this topic that involves the speaker and started within 720
        // ticks; otherwise a new one is opened below.
        ClientConversation conversation = findConversation(speaker, topic, now);
        if (conversation == null) {
            Villager partner = findNearestPartner(speaker);
            // With no partner the speaker pairs with itself, and the listener profession becomes
            // "minecraft:none" through otherProfession.
            UUID partnerId = partner == null ? speaker.getUUID() : partner.getUUID();
            String partnerProfession = partner == null ? "minecraft:none" : professionId(partner);
            ConversationKey key = ConversationKey.of(speaker.getUUID(), partnerId);
            // The key is ordered, so the seed is the same whichever villager opens the
            // conversation; scaled game time and topic ordinal make each new conversation differ.
            long seed = mix64(key.first().getMostSignificantBits()
                ^ key.first().getLeastSignificantBits()
                ^ key.second().getMostSignificantBits()
                ^ key.second().getLeastSignificantBits()
                ^ now * 0x9E3779B97F4A7C15L
                ^ topic.ordinal());
            // The opening speaker is stored as the first speaker, which need not be key.first.
            conversation = new ClientConversation(
                speaker.level(),
                key,
                topic,
                now,
                seed,
                speaker.getUUID(),
                professionId(speaker),
                partnerId,
                partnerProfession,
                dayPhase(speaker),
                weather(speaker)
            );
            CONVERSATIONS.put(key, conversation);
        }
        DialogueState previous = STATES.get(speaker.getUUID());
        // As with cues, a fire, treasure or threat line (3 or 4) that is still showing stays.
        if (previous != null && previous.world == speaker.level()
            && now - previous.startTick < previous.durationTicks && previous.priority > 2) {
            return;
        }
        // findConversation only returns records whose key contains the speaker, so the speaker is
        // one of the two recorded villagers.
        String speakerProfession = conversation.professionFor(speaker.getUUID());
        String listenerProfession = conversation.otherProfession(speaker.getUUID());
        String message = VillagerConversationCatalog.select(
            topic,
            turn,
            speakerProfession,
            listenerProfession,
            conversation.seed,
            conversation.dayPhase,
            conversation.weather
        );
        // 54 ticks plus 2 per character, clamped to 94..148; e.g. 30 characters give 114 ticks, 20
        // give the 94 floor, and 47 or more reach the 148 cap.
        int duration = Math.max(94, Math.min(148, 54 + message.length() * 2));
        // Mixing in the turn gives each turn its own bob phase; bits 16 to 25 (0..1023) times
        // 0.017 give a phase of 0 to about 17.39 radians.
        long lineSeed = mix64(conversation.seed ^ turn * 0xD1B54A32D192ED03L);
        STATES.put(speaker.getUUID(), new DialogueState(
            speaker.level(),
            message,
            now,
            duration,
            accentFor(topic),
            ((lineSeed >>> 16) & 0x3FFL) * 0.017f,
            2
        ));
        // Pruning drops records from other levels or older than 720 ticks, the same window
        // findConversation uses for reuse.
        if (CONVERSATIONS.size() > 64) {
            CONVERSATIONS.entrySet().removeIf(entry -> entry.getValue().world != client.level
                || now - entry.getValue().startTick > 720L);
        }
    }

    /**
     * Threat lines take priority 4 and are stored without checking the current line, so they
     * replace whatever is showing.
     */
    public static void threat(Villager speaker, VillagerThreatDialogueCatalog.Threat threat, int turn) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null
            || client.level != speaker.level()
            || speaker.distanceToSqr(client.player) > MAX_DISTANCE_SQUARED) {
            return;
        }
        long now = speaker.level().getGameTime();
        // Reuses the newest alert for the same threat involving the speaker from the last 260
        // ticks, so partners continue one alert.
        ClientThreatAlert alert = THREAT_ALERTS.values().stream()
            .filter(candidate -> candidate.world == speaker.level()
                && candidate.threat == threat
                && candidate.key.contains(speaker.getUUID())
                && now - candidate.startTick <= 260L)
            .max(java.util.Comparator.comparingLong(ClientThreatAlert::startTick))
            .orElse(null);
        if (alert == null) {
            Villager partner = findNearestPartner(speaker);
            UUID partnerId = partner == null ? speaker.getUUID() : partner.getUUID();
            ConversationKey key = ConversationKey.of(speaker.getUUID(), partnerId);
            // Uses only the most significant half of key.first and the least significant half of
            // key.second, plus scaled time and the threat ordinal.
            long seed = mix64(key.first().getMostSignificantBits()
                ^ key.second().getLeastSignificantBits()
                ^ now * 0xD1B54A32D192ED03L
                ^ threat.ordinal());
            alert = new ClientThreatAlert(speaker.level(), key, threat, now, seed);
            THREAT_ALERTS.put(key, alert);
        }
        String message = VillagerThreatDialogueCatalog.select(threat, turn, alert.seed);
        // 44 ticks plus 2 per character, clamped to 76..116; e.g. 40 characters give 124, capped
        // to 116.
        int duration = Math.max(76, Math.min(116, 44 + message.length() * 2));
        long lineSeed = mix64(alert.seed ^ turn * 0x9E3779B97F4A7C15L);
        STATES.put(speaker.getUUID(), new DialogueState(
            speaker.level(),
            message,
            now,
            duration,
            accentFor(threat),
            ((lineSeed >>> 16) & 0x3FFL) * 0.017f,
            4
        ));
        // Alerts older than 320 ticks, past the 260-tick reuse window, or from another level are
        // dropped once more than 64 are held.
        if (THREAT_ALERTS.size() > 64) {
            THREAT_ALERTS.entrySet().removeIf(entry -> entry.getValue().world != client.level
                || now - entry.getValue().startTick > 320L);
        }
    }

    /**
     * tickDelta is the fraction of a tick since the last game tick, so every animation value moves
     * smoothly between ticks.
     */
    public static DialogueFrame sample(Villager villager, float tickDelta) {
        DialogueState state = STATES.get(villager.getUUID());
        // With the debug system property set and the exact custom name, a forced greeting is
        // started when no line is held; the greeting cooldown still applies.
        if (state == null
            && Boolean.getBoolean("peltevan.debug.dialogue_preview")
            && villager.hasCustomName()
            && "PelteVanOfferPreview".equals(villager.getCustomName().getString())) {
            trigger(villager, VillagerDialogueCatalog.Cue.GREETING, true);
            state = STATES.get(villager.getUUID());
        }
        if (state == null || state.world != villager.level()) {
            return DialogueFrame.hidden();
        }
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || villager.distanceToSqr(client.player) > MAX_DISTANCE_SQUARED) {
            return DialogueFrame.hidden();
        }
        // Negative when the line's start tick lies ahead of the level's game time, which is
        // treated as hidden.
        float elapsed = villager.level().getGameTime() + tickDelta - state.startTick;
        if (elapsed < 0.0f || elapsed >= state.durationTicks) {
            // The state is discarded only 80 ticks after the line ends; until then it still blocks
            // lower-priority cues.
            if (elapsed >= state.durationTicks + 80.0f) {
                STATES.remove(villager.getUUID());
            }
            return DialogueFrame.hidden();
        }
        // Fade in over the first 8 ticks and out over the last 15, taking the lower of the two;
        // e.g. at 4 of 100 ticks, fadeIn is smoothStep(0.5) = 0.5 and fadeOut is 1, so alpha is
        // 0.5.
        float fadeIn = smoothStep(elapsed / FADE_IN_TICKS);
        float fadeOut = smoothStep((state.durationTicks - elapsed) / FADE_OUT_TICKS);
        float alpha = Math.min(fadeIn, fadeOut);
        float entranceTime = clamp01(elapsed / 10.0f);
        // Over the first 10 ticks scale goes from 0.78 to 1.0, briefly passing 1.0 because
        // easeOutBack overshoots.
        float entrance = easeOutBack(entranceTime);
        float scale = 0.78f + entrance * 0.22f;
        // Starts 0.11 below its rest position and settles at 0 after 10 ticks.
        float rise = -(1.0f - smoothStep(entranceTime)) * 0.11f;
        // The bob amplitude is scaled by alpha, and the per-line seedPhase keeps neighbouring
        // villagers out of step.
        float bob = (float) Math.sin((villager.level().getGameTime() + tickDelta) * 0.12f + state.seedPhase) * 0.012f * alpha;
        // Typing starts 3 ticks in at 1.15 characters per tick; e.g. at elapsed 13, progress is
        // 11.5, so 11 characters show.
        float typeProgress = (elapsed - 3.0f) * 1.15f;
        int visibleCharacters = Math.max(0, Math.min(state.message.length(), (int) Math.floor(typeProgress)));
        boolean typing = visibleCharacters < state.message.length() && elapsed >= 3.0f && alpha > 0.25f;
        // A ramp from 0 to 1 repeating every 56 ticks.
        float shimmer = Math.floorMod((int) Math.floor(elapsed), 56) / 55.0f;
        return new DialogueFrame(
            true,
            state.message,
            visibleCharacters,
            typing,
            alpha,
            scale,
            rise + bob,
            shimmer,
            state.accentRgb
        );
    }

    /**
     * force skips the ambient gates and the 30-tick guard only; the greeting cooldown, the
     * priority check and the ambient spacing check still run.
     */
    private static void trigger(Villager villager, VillagerDialogueCatalog.Cue cue, boolean force) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null
            || client.level != villager.level()
            || villager.distanceToSqr(client.player) > MAX_DISTANCE_SQUARED) {
            return;
        }
        long now = villager.level().getGameTime();
        // Folds the UUID into one long used as the base for the chance hash and line selection.
        long entityKey = villager.getUUID().getMostSignificantBits() ^ villager.getUUID().getLeastSignificantBits();
        if (cue == VillagerDialogueCatalog.Cue.GREETING) {
            Long lastGreeting = LAST_GREETING_TICKS.get(villager.getUUID());
            if (lastGreeting != null && now - lastGreeting < GREETING_COOLDOWN_TICKS) {
                return;
            }
        }
        if (cue == VillagerDialogueCatalog.Cue.AMBIENT) {
            if (!force) {
                // Switching level resets ambient cooldowns, since they are tick times from the old
                // level.
                if (ambientCooldownWorld != villager.level()) {
                    ambientCooldownWorld = villager.level();
                    nextGlobalAmbientTick = 0;
                    LAST_AMBIENT_TICKS.clear();
                }
                Long lastAmbient = LAST_AMBIENT_TICKS.get(villager.getUUID());
                if (now < nextGlobalAmbientTick
                    || (lastAmbient != null && now - lastAmbient < AMBIENT_COOLDOWN_TICKS)
                    || Math.floorMod(mix64(entityKey ^ Math.floorDiv(now, 80) * 0x9E3779B97F4A7C15L), AMBIENT_CHANCE_DIVISOR) != 0) {
                    return;
                }
            }
        }
        DialogueState previous = STATES.get(villager.getUUID());
        int priority = priorityFor(cue);
        if (previous != null && previous.world == villager.level()) {
            long sincePrevious = now - previous.startTick;
            // A higher-priority line still showing blocks this cue; equal or lower priority may be
            // replaced.
            if (sincePrevious < previous.durationTicks && previous.priority > priority) {
                return;
            }
            if (sincePrevious < VOICE_REPLACEMENT_GUARD_TICKS && !force) {
                return;
            }
            // Runs even when forced: an ambient line needs 2400 ticks since this villager's
            // previous line of any kind.
            if (cue == VillagerDialogueCatalog.Cue.AMBIENT && sincePrevious < AMBIENT_COOLDOWN_TICKS) {
                return;
            }
        }
        // The player's name is passed to the catalog along with the profession id.
        String playerName = client.player.getName().getString();
        long selectionSeed = mix64(entityKey ^ now * 0x9E3779B97F4A7C15L ^ cue.ordinal() * 0xD1B54A32D192ED03L);
        String message = VillagerDialogueCatalog.select(
            cue,
            villager.getVillagerData().profession().getRegisteredName(),
            selectionSeed,
            playerName
        );
        // Fire and treasure stay up longer; greeting and every other cue share one formula, e.g.
        // 20 characters give 98 ticks.
        int duration = switch (cue) {
            case GREETING -> Math.max(86, Math.min(142, 58 + message.length() * 2));
            case FIRE -> Math.max(120, Math.min(180, 72 + message.length() * 2));
            case TREASURE -> Math.max(130, Math.min(190, 76 + message.length() * 2));
            default -> Math.max(86, Math.min(142, 58 + message.length() * 2));
        };
        float seedPhase = ((selectionSeed >>> 16) & 0x3FFL) * 0.017f;
        STATES.put(villager.getUUID(), new DialogueState(
            villager.level(),
            message,
            now,
            duration,
            accentFor(cue),
            seedPhase,
            priority
        ));
        // Cooldown times are recorded only once a line is actually stored, so blocked cues do not
        // restart them.
        if (cue == VillagerDialogueCatalog.Cue.AMBIENT) {
            LAST_AMBIENT_TICKS.put(villager.getUUID(), now);
            nextGlobalAmbientTick = now + GLOBAL_AMBIENT_COOLDOWN_TICKS;
        } else if (cue == VillagerDialogueCatalog.Cue.GREETING) {
            LAST_GREETING_TICKS.put(villager.getUUID(), now);
        }
        // Drops states from other levels or ended more than 240 ticks ago, once over 128 entries.
        if (STATES.size() > 128) {
            STATES.entrySet().removeIf(entry -> {
                DialogueState state = entry.getValue();
                return state.world != client.level || now - state.startTick > state.durationTicks + 240;
            });
        }
        if (LAST_GREETING_TICKS.size() > 256) {
            // Greeting times older than 3600 ticks and ambient times older than 4800 no longer
            // affect any cooldown check, so they are dropped once a map holds over 256 entries.
            LAST_GREETING_TICKS.entrySet().removeIf(entry -> now - entry.getValue() > GREETING_COOLDOWN_TICKS * 4L);
        }
        if (LAST_AMBIENT_TICKS.size() > 256) {
            LAST_AMBIENT_TICKS.entrySet().removeIf(entry -> now - entry.getValue() > AMBIENT_COOLDOWN_TICKS * 2L);
        }
    }

    /**
     * Returns null for any sound other than these six villager sounds.
     */
    private static VillagerDialogueCatalog.Cue cueFor(SoundEvent sound) {
        if (same(sound, SoundEvents.VILLAGER_AMBIENT)) {
            return VillagerDialogueCatalog.Cue.AMBIENT;
        }
        if (same(sound, SoundEvents.VILLAGER_TRADE)) {
            return VillagerDialogueCatalog.Cue.TRADE;
        }
        if (same(sound, SoundEvents.VILLAGER_YES)) {
            return VillagerDialogueCatalog.Cue.POSITIVE;
        }
        if (same(sound, SoundEvents.VILLAGER_NO)) {
            return VillagerDialogueCatalog.Cue.NEGATIVE;
        }
        if (same(sound, SoundEvents.VILLAGER_CELEBRATE)) {
            return VillagerDialogueCatalog.Cue.CELEBRATE;
        }
        if (same(sound, SoundEvents.VILLAGER_HURT)) {
            return VillagerDialogueCatalog.Cue.HURT;
        }
        return null;
    }

    private static ClientConversation findConversation(
        Villager speaker,
        VillagerConversationCatalog.Topic topic,
        long now
    ) {
        return CONVERSATIONS.values().stream()
            .filter(conversation -> conversation.world == speaker.level()
                && conversation.topic == topic
                && conversation.key.contains(speaker.getUUID())
                && now - conversation.startTick <= 720L)
            .max(Comparator.comparingLong(ClientConversation::startTick))
            .orElse(null);
    }

    /**
     * Searches 7.5 blocks out horizontally and 3 vertically from the speaker's box, skipping
     * itself, dead, baby and sleeping villagers, and returns the nearest by squared distance or
     * null.
     */
    private static Villager findNearestPartner(Villager speaker) {
        return speaker.level().getEntitiesOfClass(
            Villager.class,
            speaker.getBoundingBox().inflate(7.5, 3.0, 7.5),
            candidate -> candidate != speaker
                && candidate.isAlive()
                && !candidate.isBaby()
                && !candidate.isSleeping()
        ).stream().min(Comparator.comparingDouble(speaker::distanceToSqr)).orElse(null);
    }

    private static String professionId(Villager villager) {
        return villager.getVillagerData().profession().getRegisteredName();
    }

    /**
     * Clock time modulo 24000; e.g. 3000 is still MORNING, 12000 is EVENING and 13000 starts
     * NIGHT.
     */
    private static VillagerConversationCatalog.DayPhase dayPhase(Villager villager) {
        long time = Math.floorMod(villager.level().getDefaultClockTime(), 24_000L);
        if (time <= 3_000L) {
            return VillagerConversationCatalog.DayPhase.MORNING;
        }
        if (time < 11_000L) {
            return VillagerConversationCatalog.DayPhase.DAY;
        }
        if (time < 13_000L) {
            return VillagerConversationCatalog.DayPhase.EVENING;
        }
        return VillagerConversationCatalog.DayPhase.NIGHT;
    }

    private static VillagerConversationCatalog.Weather weather(Villager villager) {
        // Thunder is checked first so a thunderstorm is not reported as plain rain.
        if (villager.level().isThundering()) {
            return VillagerConversationCatalog.Weather.THUNDER;
        }
        return villager.level().isRaining()
            ? VillagerConversationCatalog.Weather.RAIN
            : VillagerConversationCatalog.Weather.CLEAR;
    }

    /**
     * Falls back to comparing resource locations when the two events are different objects.
     */
    private static boolean same(SoundEvent first, SoundEvent second) {
        return first == second || first.location().equals(second.location());
    }

    /**
     * Colors are 0xRRGGBB with no alpha byte.
     */
    private static int accentFor(VillagerDialogueCatalog.Cue cue) {
        return switch (cue) {
            case GREETING -> 0xF4C76C;
            case AMBIENT -> 0x74BDEB;
            case TRADE -> 0x68D7A0;
            case POSITIVE -> 0x72E59B;
            case NEGATIVE -> 0xE6A15D;
            case CELEBRATE -> 0xFFD166;
            case FIRE -> 0xFF6B3D;
            case TREASURE -> 0xD8B45A;
            case HURT -> 0xEE746D;
        };
    }

    private static int accentFor(VillagerConversationCatalog.Topic topic) {
        return switch (topic) {
            case MORNING -> 0xF4C76C;
            case NIGHT -> 0x8793E6;
            case MARKET -> 0x68D7A0;
            case HARVEST -> 0x91CF67;
            case CRAFT -> 0xD89A66;
            case TRAVEL -> 0x70CED1;
            case VILLAGE -> 0xE7BA73;
            case SAFETY -> 0xEE746D;
            case RAIN -> 0x6DB9E8;
            case KNOWLEDGE -> 0xB998E8;
        };
    }

    private static int accentFor(VillagerThreatDialogueCatalog.Threat threat) {
        return switch (threat) {
            case ZOMBIE -> 0x83C66B;
            case SKELETON -> 0xD8D8CD;
            case CREEPER -> 0x69D65E;
            case SPIDER -> 0xDB695F;
            case WITCH -> 0xB77AE2;
            case PILLAGER -> 0xA9B2BC;
            case RAVAGER -> 0xD36F55;
            case OTHER -> 0xEE746D;
        };
    }

    private static int priorityFor(VillagerDialogueCatalog.Cue cue) {
        return switch (cue) {
            case FIRE, TREASURE -> 3;
            case HURT -> 2;
            default -> 1;
        };
    }

    /**
     * Maps 0 to 0 and 1 to 1, rising above 1 in between (about 1.1 near 0.58) before settling.
     */
    private static float easeOutBack(float value) {
        float x = clamp01(value) - 1.0f;
        return 1.0f + 2.70158f * x * x * x + 1.70158f * x * x;
    }

    /**
     * Clamped Hermite curve with zero slope at 0 and 1.
     */
    private static float smoothStep(float value) {
        float clamped = clamp01(value);
        return clamped * clamped * (3.0f - 2.0f * clamped);
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /**
     * Scrambles bits so inputs differing slightly give unrelated outputs, used for seeds and the
     * ambient chance.
     */
    private static long mix64(long value) {
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    /**
     * priority is 1 to 3 from priorityFor, 2 for conversation lines and 4 for threat lines.
     */
    private record DialogueState(
        Level world,
        String message,
        long startTick,
        int durationTicks,
        int accentRgb,
        float seedPhase,
        int priority
    ) {
    }

    private record ConversationKey(UUID first, UUID second) {
        /**
         * Orders the UUIDs with compareTo so (a, b) and (b, a) produce equal keys.
         */
        private static ConversationKey of(UUID first, UUID second) {
            return first.compareTo(second) <= 0
                ? new ConversationKey(first, second)
                : new ConversationKey(second, first);
        }

        private boolean contains(UUID uuid) {
            return this.first.equals(uuid) || this.second.equals(uuid);
        }
    }

    private record ClientConversation(
        Level world,
        ConversationKey key,
        VillagerConversationCatalog.Topic topic,
        long startTick,
        long seed,
        UUID firstSpeaker,
        String firstProfession,
        UUID secondSpeaker,
        String secondProfession,
        VillagerConversationCatalog.DayPhase dayPhase,
        VillagerConversationCatalog.Weather weather
    ) {
        /**
         * Any UUID other than firstSpeaker gets secondProfession.
         */
        private String professionFor(UUID speaker) {
            return this.firstSpeaker.equals(speaker) ? this.firstProfession : this.secondProfession;
        }

        private String otherProfession(UUID speaker) {
            return this.firstSpeaker.equals(speaker) ? this.secondProfession : this.firstProfession;
        }
    }

    private record ClientThreatAlert(
        Level world,
        ConversationKey key,
        VillagerThreatDialogueCatalog.Threat threat,
        long startTick,
        long seed
    ) {
    }

    /**
     * visibleCharacters is how many leading characters of message are revealed; verticalOffset is
     * rise plus bob.
     */
    public record DialogueFrame(
        boolean visible,
        String message,
        int visibleCharacters,
        boolean typing,
        float alpha,
        float scale,
        float verticalOffset,
        float shimmer,
        int accentRgb
    ) {
        /**
         * Scale 0.78 matches the scale a line starts its entrance at.
         */
        private static DialogueFrame hidden() {
            return new DialogueFrame(false, "", 0, false, 0.0f, 0.78f, 0.0f, 0.0f, 0xFFFFFF);
        }
    }
}
