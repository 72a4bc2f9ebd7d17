/*
 * Starts short two-villager conversations on the server and plays them out as four alternating
 * spoken turns. Each villager's tick calls tick. The first call in a game tick for a level
 * advances every active conversation and drops expired cooldowns. The calling villager may then
 * try to open a conversation with a nearby partner, if the level-wide attempt timer, its own
 * cooldown, nearby silence zones, a listening player and a seeded one-in-four roll all allow it.
 * State is held per level, and turns reach clients as entity events whose topic is chosen from
 * weather, time of day, surroundings and professions.
 */
package dev.peltevan.fabric.interaction;

import dev.peltevan.animation.villager.VillagerConversationCatalog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class VillagerConversationManager {
    /**
     * Horizontal growth of the speaker's bounding box when searching for a partner.
     */
    private static final int PARTNER_RADIUS = 6;
    /**
     * A conversation starts or continues only while a non-spectator player is within this many
     * blocks of the villager.
     */
    private static final int PLAYER_HEARING_RADIUS = 26;
    /**
     * A new attempt is refused within this many blocks of the midpoint of a conversation whose
     * local cooldown has not expired.
     */
    private static final int LOCAL_SILENCE_RADIUS = 24;
    private static final int ATTEMPT_CHANCE_DIVISOR = 4;
    /**
     * Together with the variation below, the next level-wide attempt lands 300 to 519 ticks after
     * the current one.
     */
    private static final long MIN_ATTEMPT_DELAY = 300L;
    private static final long ATTEMPT_DELAY_VARIATION = 220L;
    /**
     * Ticks between consecutive turns of one conversation.
     */
    private static final long TURN_SPACING = 108L;
    /**
     * Ticks the conversation stays active after its fourth turn, so both villagers keep facing
     * each other that long.
     */
    private static final long CONCLUSION_HOLD = 116L;
    /**
     * Local cooldowns last 3,600 to 5,999 ticks from the start of a conversation.
     */
    private static final long MIN_LOCAL_COOLDOWN = 3_600L;
    private static final long LOCAL_COOLDOWN_VARIATION = 2_400L;
    /**
     * Per-villager cooldowns last 4,800 to 7,199 ticks, so a villager stays unavailable well after
     * its talk ends.
     */
    private static final long MIN_VILLAGER_COOLDOWN = 4_800L;
    private static final long VILLAGER_COOLDOWN_VARIATION = 2_400L;
    /**
     * A talk ends once its villagers stand more than 9 blocks apart, so a partner must start
     * within that span.
     */
    private static final double MAX_TALK_DISTANCE_SQUARED = 9.0 * 9.0;

    /**
     * Weakly keyed by level, so a level's state goes away once the level itself is no longer
     * strongly reachable.
     */
    private static final Map<ServerLevel, WorldState> WORLD_STATES = new WeakHashMap<>();

    private VillagerConversationManager() {
    }

    /**
     * Drops every active conversation that involves either villager, including one with a third
     * villager. Cooldowns are left in place, and nothing happens if the level has no state yet.
     */
    public static void interrupt(ServerLevel world, UUID firstVillager, UUID secondVillager) {
        WorldState state = WORLD_STATES.get(world);
        if (state == null) {
            return;
        }

        state.active.removeIf(conversation -> conversation.first.equals(firstVillager)
                || conversation.second.equals(firstVillager)
                || conversation.first.equals(secondVillager)
                || conversation.second.equals(secondVillager));
    }

    /**
     * Returns early for client-side levels and for villagers that fail isEligible, so only
     * eligible villagers ever open conversations.
     */
    public static void tick(Villager villager) {
        if (!(villager.level() instanceof ServerLevel world) || !isEligible(villager)) {
            return;
        }

        long now = world.getGameTime();
        WorldState state = WORLD_STATES.computeIfAbsent(world, ignored -> new WorldState());

        // Many villagers tick in the same game tick, and this guard makes the shared processing
        // and cleanup run once per tick for the level.
        if (state.lastProcessedTick != now) {
            state.lastProcessedTick = now;
            processActiveConversations(world, state, now);
            cleanExpiredState(state, now);
        }

        // The cheaper checks come first, and the player search runs only when the timer, the
        // current conversations and the cooldown all allow an attempt.
        if (now < state.nextAttemptTick
                || isConversing(state, villager.getUUID())
                || now < state.villagerCooldowns.getOrDefault(villager.getUUID(), 0L)
                || !hasListeningPlayer(world, villager)) {
            return;
        }

        // The timer is shared by the whole level and moves forward before the chance roll, so a
        // failed roll or a missing partner still uses up the window. For example, if now is 1000
        // and the mixed value modulo 220 is 17, the next attempt is at tick 1317.
        state.nextAttemptTick = now + MIN_ATTEMPT_DELAY
                + Math.floorMod(mix64(now ^ villager.getUUID().getLeastSignificantBits()), ATTEMPT_DELAY_VARIATION);
        // Mixing the world seed, the game time and both halves of the UUID gives each villager and
        // tick its own repeatable roll.
        long attemptSeed = mix64(world.getSeed()
                ^ now
                ^ villager.getUUID().getMostSignificantBits()
                ^ villager.getUUID().getLeastSignificantBits());

        // Only a roll whose remainder modulo 4 is zero proceeds, which is roughly one attempt in
        // four.
        if (Math.floorMod(attemptSeed, ATTEMPT_CHANCE_DIVISOR) != 0 || isLocallySilent(state, villager.position(), now)) {
            return;
        }

        Villager partner = findPartner(world, state, villager, now);
        if (partner == null) {
            return;
        }

        VillagerConversationCatalog.Topic topic = chooseTopic(world, villager, partner, attemptSeed);
        // The first turn is scheduled 6 ticks out. Processing for this tick has already run, so
        // the conversation is first handled on a later tick.
        ActiveConversation conversation = new ActiveConversation(
                villager.getUUID(),
                partner.getUUID(),
                topic,
                mix64(attemptSeed ^ partner.getUUID().getMostSignificantBits() ^ partner.getUUID().getLeastSignificantBits()),
                now + 6L);
        state.active.add(conversation);

        // Both villagers get the same expiry, derived from the conversation seed.
        long villagerCooldown = now + MIN_VILLAGER_COOLDOWN
                + Math.floorMod(mix64(conversation.seed), VILLAGER_COOLDOWN_VARIATION);
        state.villagerCooldowns.put(villager.getUUID(), villagerCooldown);
        state.villagerCooldowns.put(partner.getUUID(), villagerCooldown);

        // The silence zone is centred on the midpoint between the two villagers rather than on
        // either of them.
        VecCenter center = VecCenter.between(villager, partner);
        long localCooldown = now + MIN_LOCAL_COOLDOWN
                + Math.floorMod(mix64(conversation.seed ^ 0xd1b54a32d192ed03L), LOCAL_COOLDOWN_VARIATION);
        state.localCooldowns.add(new LocalCooldown(center.x, center.y, center.z, localCooldown));
    }

    /**
     * Removes a conversation if either villager can no longer be found or has become ineligible,
     * if they drift more than 9 blocks apart, or if no player is near the first villager. If it
     * started at tick S, the turns fall at S+6, S+114, S+222 and S+330, and it is removed at
     * S+446.
     */
    private static void processActiveConversations(ServerLevel world, WorldState state, long now) {
        Iterator<ActiveConversation> iterator = state.active.iterator();
        while (iterator.hasNext()) {
            ActiveConversation conversation = iterator.next();
            Villager first = findVillager(world, conversation.first);
            Villager second = findVillager(world, conversation.second);
            if (!isEligible(first)
                    || !isEligible(second)
                    || first.distanceToSqr(second) > MAX_TALK_DISTANCE_SQUARED
                    || !hasListeningPlayer(world, first)) {
                iterator.remove();
                continue;
            }

            // Runs every tick so that neither villager walks off or looks away mid-conversation.
            keepFocused(first, second);
            keepFocused(second, first);

            if (conversation.nextTurn < 4 && now >= conversation.nextTurnTick) {
                // Even turns go to the initiator and odd turns to the partner, so the turns
                // alternate first, second, first, second.
                Villager speaker = conversation.nextTurn % 2 == 0 ? first : second;
                world.broadcastEntityEvent(speaker, VillagerAwarenessEvents.conversationStatus(conversation.topic, conversation.nextTurn));
                conversation.nextTurn++;
                conversation.nextTurnTick = now + TURN_SPACING;
                if (conversation.nextTurn == 4) {
                    conversation.finishTick = now + CONCLUSION_HOLD;
                }
            }

            // finishTick stays at Long.MAX_VALUE until the fourth turn is sent, so this cannot end
            // a conversation early.
            if (conversation.nextTurn >= 4 && now >= conversation.finishTick) {
                iterator.remove();
            }
        }
    }

    private static Villager findPartner(ServerLevel world, WorldState state, Villager speaker, long now) {
        // The box grows the speaker's bounding box by 6 horizontally and 3 vertically. The closest
        // qualifying villager is chosen; the box's corners lie past the span a talk may cover.
        return world.getEntitiesOfClass(
                        Villager.class,
                        speaker.getBoundingBox().inflate(PARTNER_RADIUS, 3.0, PARTNER_RADIUS),
                        candidate -> candidate != speaker
                                && isEligible(candidate)
                                && speaker.distanceToSqr(candidate) <= MAX_TALK_DISTANCE_SQUARED
                                && !isConversing(state, candidate.getUUID())
                                && now >= state.villagerCooldowns.getOrDefault(candidate.getUUID(), 0L))
                .stream()
                .min(Comparator.comparingDouble(speaker::distanceToSqr))
                .orElse(null);
    }

    /**
     * A null villager is ineligible, which also covers UUIDs that findVillager could not resolve.
     * Villagers that are panicking, trading, burning, asleep, babies, without AI, or reported busy
     * by the threat response manager are excluded too.
     */
    private static boolean isEligible(Villager villager) {
        return villager != null
                && villager.isAlive()
                && !villager.isBaby()
                && !villager.isSleeping()
                && !villager.isNoAi()
                && !villager.isOnFire()
                && !villager.isTrading()
                && !VillagerThreatResponseManager.isResponding(villager)
                && !villager.getBrain().hasMemoryValue(net.minecraft.world.entity.ai.memory.MemoryModuleType.IS_PANICKING);
    }

    /**
     * At most one matching player is collected, because only the existence of a player matters.
     */
    private static boolean hasListeningPlayer(ServerLevel world, Villager villager) {
        double radiusSquared = (double) PLAYER_HEARING_RADIUS * PLAYER_HEARING_RADIUS;
        return !world.getPlayers(
                        player -> !player.isSpectator() && player.distanceToSqr(villager) <= radiusSquared,
                        1)
                .isEmpty();
    }

    /**
     * Stopping navigation and erasing the walk target together keep the brain from starting a new
     * path at once. The look call turns the speaker's head toward the listener.
     */
    private static void keepFocused(Villager speaker, Villager listener) {
        speaker.getNavigation().stop();
        speaker.getBrain().eraseMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.WALK_TARGET);
        speaker.getLookControl().setLookAt(listener, 30F, 30F);
    }

    /**
     * Builds a list in which each topic appears as many times as its weight, then picks one entry
     * by seeded index. For example, in rain without thunder at day time 1000, with no nearby
     * blocks, golems, threats or listed professions, the list holds RAIN 4, MORNING 4, VILLAGE 4
     * and MARKET 1, so the pick is mix64(seed) modulo 13.
     */
    private static VillagerConversationCatalog.Topic chooseTopic(ServerLevel world, Villager first, Villager second, long seed) {
        List<VillagerConversationCatalog.Topic> candidates = new ArrayList<>();
        long dayTime = Math.floorMod(world.getDefaultClockTime(), 24_000L);

        if (world.isRaining()) {
            add(candidates, VillagerConversationCatalog.Topic.RAIN, world.isThundering() ? 6 : 4);
        }

        // Day time 12,500 to 23,200 counts as night, and 0 to 3,000 as morning. Between those
        // ranges neither topic is added.
        if (dayTime >= 12_500L && dayTime <= 23_200L) {
            add(candidates, VillagerConversationCatalog.Topic.NIGHT, 4);
            add(candidates, VillagerConversationCatalog.Topic.SAFETY, 2);
        } else if (dayTime <= 3_000L) {
            add(candidates, VillagerConversationCatalog.Topic.MORNING, 4);
        }

        // Only the initiator's surroundings are scanned, not the partner's.
        EnvironmentScan surroundings = scanEnvironment(world, first.blockPosition());
        if (surroundings.harvest()) {
            add(candidates, VillagerConversationCatalog.Topic.HARVEST, 4);
        }
        if (surroundings.bell()) {
            add(candidates, VillagerConversationCatalog.Topic.MARKET, 3);
        }
        // SAFETY can gain weight both here and in the night branch, up to 5 entries in total.
        if (surroundings.golem()
                || first.getBrain().hasMemoryValue(net.minecraft.world.entity.ai.memory.MemoryModuleType.NEAREST_HOSTILE)
                || second.getBrain().hasMemoryValue(net.minecraft.world.entity.ai.memory.MemoryModuleType.NEAREST_HOSTILE)) {
            add(candidates, VillagerConversationCatalog.Topic.SAFETY, 3);
        }

        String firstProfession = professionId(first);
        String secondProfession = professionId(second);
        if (isCraftProfession(firstProfession) || isCraftProfession(secondProfession)) {
            add(candidates, VillagerConversationCatalog.Topic.CRAFT, 4);
        }
        if (isKnowledgeProfession(firstProfession) || isKnowledgeProfession(secondProfession)) {
            add(candidates, VillagerConversationCatalog.Topic.KNOWLEDGE, 4);
        }
        if (isFoodProfession(firstProfession) || isFoodProfession(secondProfession)) {
            add(candidates, VillagerConversationCatalog.Topic.HARVEST, 2);
            add(candidates, VillagerConversationCatalog.Topic.MARKET, 1);
        }
        if (isTravelProfession(firstProfession) || isTravelProfession(secondProfession)) {
            add(candidates, VillagerConversationCatalog.Topic.TRAVEL, 3);
        }

        // VILLAGE and MARKET are always added, so the list is never empty and the modulo below
        // never divides by zero.
        add(candidates, VillagerConversationCatalog.Topic.VILLAGE, 4);
        add(candidates, VillagerConversationCatalog.Topic.MARKET, 1);

        int index = Math.floorMod(mix64(seed), candidates.size());
        return candidates.get(index);
    }

    /**
     * Scans blocks within 6 horizontally and 2 vertically for farming blocks and a bell, stopping
     * once both are found. The golem check runs separately over a wider box.
     */
    private static EnvironmentScan scanEnvironment(ServerLevel world, BlockPos center) {
        boolean harvest = false;
        boolean bell = false;

        // withinManhattan visits positions in order of growing Manhattan distance, so nearby
        // matches are found first.
        for (BlockPos position : BlockPos.withinManhattan(center, 6, 2, 6)) {
            BlockState state = world.getBlockState(position);
            if (state.getBlock() instanceof CropBlock
                    || state.is(Blocks.FARMLAND)
                    || state.is(Blocks.HAY_BLOCK)
                    || state.is(Blocks.COMPOSTER)) {
                harvest = true;
            }
            if (state.is(Blocks.BELL)) {
                bell = true;
            }
            if (harvest && bell) {
                break;
            }
        }

        // The box is the unit block at the centre grown by 14 horizontally and 6 vertically, and
        // only living golems count.
        boolean golem = !world.getEntitiesOfClass(
                IronGolem.class,
                new AABB(center).inflate(14.0, 6.0, 14.0),
                LivingEntity::isAlive)
                .isEmpty();

        return new EnvironmentScan(harvest, bell, golem);
    }

    /**
     * The registered name includes a namespace, which is why the checks below match by suffix.
     */
    private static String professionId(Villager villager) {
        return villager.getVillagerData().profession().getRegisteredName();
    }

    /**
     * Some professions fall into more than one group: fletcher is both craft and travel,
     * cartographer both knowledge and travel, and fisherman both food and travel.
     */
    private static boolean isCraftProfession(String profession) {
        return profession.endsWith("armorer")
                || profession.endsWith("fletcher")
                || profession.endsWith("leatherworker")
                || profession.endsWith("mason")
                || profession.endsWith("shepherd")
                || profession.endsWith("toolsmith")
                || profession.endsWith("weaponsmith");
    }

    private static boolean isKnowledgeProfession(String profession) {
        return profession.endsWith("cartographer")
                || profession.endsWith("cleric")
                || profession.endsWith("librarian");
    }

    private static boolean isFoodProfession(String profession) {
        return profession.endsWith("butcher")
                || profession.endsWith("farmer")
                || profession.endsWith("fisherman");
    }

    private static boolean isTravelProfession(String profession) {
        return profession.endsWith("cartographer")
                || profession.endsWith("fisherman")
                || profession.endsWith("fletcher");
    }

    private static void add(List<VillagerConversationCatalog.Topic> topics, VillagerConversationCatalog.Topic topic, int weight) {
        for (int index = 0; index < weight; index++) {
            topics.add(topic);
        }
    }

    /**
     * A linear scan of the active list. It is called once per candidate in findPartner and once
     * per tick attempt.
     */
    private static boolean isConversing(WorldState state, UUID villager) {
        return state.active.stream().anyMatch(conversation -> conversation.first.equals(villager) || conversation.second.equals(villager));
    }

    private static boolean isLocallySilent(WorldState state, Vec3 position, long now) {
        double radiusSquared = (double) LOCAL_SILENCE_RADIUS * LOCAL_SILENCE_RADIUS;
        return state.localCooldowns.stream()
                .anyMatch(cooldown -> cooldown.until > now && cooldown.squaredDistanceTo(position) <= radiusSquared);
    }

    private static Villager findVillager(ServerLevel world, UUID uuid) {
        return world.getEntity(uuid) instanceof Villager villager ? villager : null;
    }

    /**
     * An expiry equal to now is removed here, which matches the start checks that allow a villager
     * again from its expiry tick onward.
     */
    private static void cleanExpiredState(WorldState state, long now) {
        state.villagerCooldowns.entrySet().removeIf(entry -> entry.getValue() <= now);
        state.localCooldowns.removeIf(cooldown -> cooldown.until <= now);
    }

    /**
     * Scrambles the input with xor-shifts and multiplications, so that close inputs such as
     * consecutive ticks give unrelated outputs. The result may be negative, which is why callers
     * reduce it with floorMod.
     */
    private static long mix64(long value) {
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    private static final class WorldState {
        /**
         * Long.MIN_VALUE guarantees that the first tick seen for a new level is processed.
         */
        private long lastProcessedTick = Long.MIN_VALUE;
        /**
         * Starts at zero, so a level's first attempt can happen as soon as every other check
         * passes.
         */
        private long nextAttemptTick;
        private final List<ActiveConversation> active = new ArrayList<>();
        private final Map<UUID, Long> villagerCooldowns = new HashMap<>();
        private final List<LocalCooldown> localCooldowns = new ArrayList<>();
    }

    /**
     * Holds one conversation's participants by UUID rather than by entity, and each tick resolves
     * them through findVillager.
     */
    private static final class ActiveConversation {
        private final UUID first;
        private final UUID second;
        private final VillagerConversationCatalog.Topic topic;
        private final long seed;
        /**
         * Counts the turns already sent, from 0 to 4.
         */
        private int nextTurn;
        private long nextTurnTick;
        private long finishTick = Long.MAX_VALUE;

        private ActiveConversation(UUID first, UUID second, VillagerConversationCatalog.Topic topic, long seed, long nextTurnTick) {
            this.first = first;
            this.second = second;
            this.topic = topic;
            this.seed = seed;
            this.nextTurnTick = nextTurnTick;
        }
    }

    /**
     * A silence zone centred on a conversation midpoint, lasting until the until tick.
     */
    private record LocalCooldown(double x, double y, double z, long until) {
        private double squaredDistanceTo(Vec3 position) {
            double deltaX = x - position.x;
            double deltaY = y - position.y;
            double deltaZ = z - position.z;
            return deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
        }
    }

    private record EnvironmentScan(boolean harvest, boolean bell, boolean golem) {
    }

    /**
     * Midpoint of the two villagers' positions, used as the centre of the local cooldown.
     */
    private record VecCenter(double x, double y, double z) {
        private static VecCenter between(Villager first, Villager second) {
            return new VecCenter(
                    (first.getX() + second.getX()) * 0.5,
                    (first.getY() + second.getY()) * 0.5,
                    (first.getZ() + second.getZ()) * 0.5);
        }
    }
}
