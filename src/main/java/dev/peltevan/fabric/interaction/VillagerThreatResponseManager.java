/*
 * Runs short villager alarm exchanges when a monster comes near. State lives per ServerLevel in a
 * weak map, and tick is called for each villager. The first call in a game tick advances every
 * active emergency and purges expired cooldowns. After that, the calling villager may become a
 * witness: it picks the nearest visible monster and the nearest free eligible villager as
 * responder, records an Emergency, starts cooldowns and interrupts their conversation.
 * processEmergencies then keeps both villagers panicking and fleeing, and broadcasts three
 * alternating alert turns as entity events. Each emergency is dropped 72 ticks after the last
 * turn, or earlier if it becomes invalid.
 */
package dev.peltevan.fabric.interaction;

import dev.peltevan.animation.villager.VillagerThreatDialogueCatalog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.illager.Evoker;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.Vec3;

public final class VillagerThreatResponseManager {
    /**
     * Horizontal reach in blocks around the witness when searching for monsters; the vertical
     * reach is 8.
     */
    private static final int THREAT_RADIUS = 16;
    private static final int RESPONDER_RADIUS = 9;
    private static final int PLAYER_RANGE = 28;
    /**
     * Cooldowns and turn spacings are measured in game ticks.
     */
    private static final long THREAT_ALERT_COOLDOWN = 700L;
    private static final long PARTICIPANT_COOLDOWN = 360L;
    private static final long NORMAL_TURN_SPACING = 54L;
    private static final long URGENT_TURN_SPACING = 34L;
    private static final float SAFE_PATH_SPEED = 0.72F;
    private static final float URGENT_PATH_SPEED = 0.84F;

    private static final Map<ServerLevel, WorldState> WORLD_STATES = new WeakHashMap<>();

    private VillagerThreatResponseManager() {
    }

    public static void tick(Villager villager) {
        if (!(villager.level() instanceof ServerLevel world) || !baseEligible(villager)) {
            return;
        }
        long now = world.getGameTime();
        // Weak keys let a world's state go once the ServerLevel itself is no longer referenced.
        WorldState state = WORLD_STATES.computeIfAbsent(world, ignored -> new WorldState());
        // However many villagers tick, the shared emergency work runs once per world per game
        // tick.
        if (state.lastProcessedTick != now) {
            state.lastProcessedTick = now;
            processEmergencies(world, state, now);
            clean(state, now);
        }
        if (isParticipating(state, villager.getUUID())
                || now < state.participantCooldowns.getOrDefault(villager.getUUID(), 0L)
                || Math.floorMod(villager.tickCount + villager.getId() * 11, 16) != 0
                || !hasListeningPlayer(world, villager)) {
            return;
        }
        Monster hostile = findThreat(world, villager);
        // A monster that was reported recently is ignored until its 700-tick cooldown ends.
        if (hostile == null || now < state.threatCooldowns.getOrDefault(hostile.getUUID(), 0L)) {
            return;
        }
        Villager responder = findResponder(world, state, villager, hostile);
        if (responder == null) {
            return;
        }
        VillagerThreatDialogueCatalog.Threat type = classify(hostile);
        // Mixes the world seed, the monster, the witness and the tick into one value stored with
        // the emergency.
        long seed = mix64(world.getSeed() ^ hostile.getUUID().getMostSignificantBits()
                ^ villager.getUUID().getLeastSignificantBits() ^ now);
        Emergency emergency = new Emergency(
                villager.getUUID(), responder.getUUID(), hostile.getUUID(), type, seed,
                now + 2L
        );
        state.active.add(emergency);
        state.threatCooldowns.put(hostile.getUUID(), now + THREAT_ALERT_COOLDOWN);
        state.participantCooldowns.put(villager.getUUID(), now + PARTICIPANT_COOLDOWN);
        state.participantCooldowns.put(responder.getUUID(), now + PARTICIPANT_COOLDOWN);
        // Stops any ordinary conversation involving either villager so the alarm can take over.
        VillagerConversationManager.interrupt(world, villager.getUUID(), responder.getUUID());
    }

    public static boolean isResponding(Villager villager) {
        if (!(villager.level() instanceof ServerLevel world)) {
            return false;
        }
        WorldState state = WORLD_STATES.get(world);
        return state != null && isParticipating(state, villager.getUUID());
    }

    private static void processEmergencies(ServerLevel world, WorldState state, long now) {
        Iterator<Emergency> iterator = state.active.iterator();
        while (iterator.hasNext()) {
            Emergency emergency = iterator.next();
            Villager witness = findVillager(world, emergency.witness);
            Villager responder = findVillager(world, emergency.responder);
            Monster hostile = findHostile(world, emergency.hostile);
            // Ends the emergency if either villager stops being eligible (dead, sleeping, trading
            // and so on), if the monster is gone or dead, or if the witness is more than 32 blocks
            // from it.
            if (!baseEligible(witness) || !baseEligible(responder) || hostile == null || !hostile.isAlive()
                    || witness.distanceToSqr(hostile) > 32.0 * 32.0) {
                iterator.remove();
                continue;
            }

            keepSafe(witness, hostile, emergency, true);
            keepSafe(responder, hostile, emergency, false);
            // Panic is refreshed every tick with a 50-tick expiry, so it lapses soon after the
            // emergency is removed.
            witness.getBrain().setMemoryWithExpiry(net.minecraft.world.entity.ai.memory.MemoryModuleType.IS_PANICKING, true, 50L);
            responder.getBrain().setMemoryWithExpiry(net.minecraft.world.entity.ai.memory.MemoryModuleType.IS_PANICKING, true, 50L);

            if (emergency.nextTurn < 3 && now >= emergency.nextTurnTick) {
                // Turns go witness, responder, witness; on the opening turn the witness looks at
                // the monster instead of the listener.
                Villager speaker = emergency.nextTurn == 1 ? responder : witness;
                Villager listener = speaker == witness ? responder : witness;
                if (emergency.nextTurn == 0) {
                    speaker.getLookControl().setLookAt(hostile, 40.0F, 35.0F);
                    listener.getLookControl().setLookAt(speaker, 35.0F, 30.0F);
                } else {
                    speaker.getLookControl().setLookAt(listener, 35.0F, 30.0F);
                }
                world.broadcastEntityEvent(speaker, VillagerAwarenessEvents.threatStatus(emergency.type, emergency.nextTurn));
                emergency.nextTurn++;
                // For a creeper, turns fall at creation+2, +36 and +70, and the emergency ends at
                // +142; normal threats speak at +2, +56 and +110 and end at +182. These are
                // earliest times, since processing needs some eligible villager to tick.
                long spacing = isUrgent(emergency.type) ? URGENT_TURN_SPACING : NORMAL_TURN_SPACING;
                emergency.nextTurnTick = now + spacing;
                if (emergency.nextTurn == 3) {
                    emergency.finishTick = now + 72L;
                }
            }

            if (emergency.nextTurn >= 3 && now >= emergency.finishTick) {
                iterator.remove();
            }
        }
    }

    /**
     * Gives one villager a refreshed walk target and path toward a flee destination that is cached
     * on the emergency.
     */
    private static void keepSafe(Villager villager, Monster hostile, Emergency emergency, boolean witness) {
        Vec3 destination = witness ? emergency.witnessDestination : emergency.responderDestination;
        // Reached means within about 1.7 blocks (squared distance under 3).
        boolean reached = destination != null && villager.distanceToSqr(destination) < 3.0;
        // && binds tighter, so a new destination is chosen when none exists, when it has been
        // reached, or when navigation is idle on a tick where tickCount is a multiple of 20.
        if (destination == null || reached || villager.getNavigation().isDone()
                && (villager.tickCount % 20) == 0) {
            destination = findSafeDestination(villager, hostile);
            if (witness) {
                emergency.witnessDestination = destination;
            } else {
                emergency.responderDestination = destination;
            }
        }
        float speed = isUrgent(emergency.type) ? URGENT_PATH_SPEED : SAFE_PATH_SPEED;
        // The walk target expires after 45 ticks, so it disappears shortly after the villager
        // leaves the emergency.
        villager.getBrain().setMemoryWithExpiry(MemoryModuleType.WALK_TARGET, new WalkTarget(destination, speed, 2), 45L);
        // Repaths when navigation is idle and at least every 12 ticks, since the monster keeps
        // moving.
        if (villager.getNavigation().isDone() || (villager.tickCount % 12) == 0) {
            villager.getNavigation().moveTo(destination.x, destination.y, destination.z, speed);
        }
    }

    /**
     * Prefers the villager's home, then a random land spot away from the monster, then a point 12
     * blocks straight away from it.
     */
    private static Vec3 findSafeDestination(Villager villager, Monster hostile) {
        Vec3 current = villager.position();
        Vec3 threat = hostile.position();
        GlobalPos home = villager.getBrain().getMemoryInternal(MemoryModuleType.HOME).orElse(null);
        if (home != null && home.dimension().equals(villager.level().dimension())) {
            Vec3 homePosition = Vec3.atCenterOf(home.pos());
            Vec3 towardHome = homePosition.subtract(current);
            Vec3 awayFromThreat = current.subtract(threat);
            // Flee home only if it is close and lies away from the threat.
            if (towardHome.horizontalDistanceSqr() <= 32.0 * 32.0
                    && towardHome.dot(awayFromThreat) > 0.0
                    && homePosition.distanceToSqr(threat) > current.distanceToSqr(threat)) {
                return homePosition;
            }
        }
        // May return null when no land spot is found within 16 blocks horizontally and 7
        // vertically.
        Vec3 target = LandRandomPos.getPosAway(villager, 16, 7, threat);
        if (target != null) {
            return target;
        }
        Vec3 away = current.subtract(threat);
        // If the villager stands directly over or under the monster, the away vector is near zero,
        // so +x is used to avoid normalizing zero length.
        if (away.horizontalDistanceSqr() < 0.01) {
            away = new Vec3(1.0, 0.0, 0.0);
        }
        return current.add(away.normalize().scale(12.0));
    }

    private static Monster findThreat(ServerLevel world, Villager villager) {
        // Only the nearest living, visible monster is considered.
        return world.getEntitiesOfClass(
                        Monster.class,
                        villager.getBoundingBox().inflate(THREAT_RADIUS, 8.0, THREAT_RADIUS),
                        hostile -> hostile.isAlive() && !hostile.isInvisible())
                .stream()
                .min(Comparator.comparingDouble(villager::distanceToSqr))
                .orElse(null);
    }

    private static Villager findResponder(ServerLevel world, WorldState state, Villager witness, Monster hostile) {
        // The responder is the eligible villager nearest to the witness within 9 blocks
        // horizontally and 4 vertically, not in another emergency, and within 32 blocks of the
        // monster.
        return world.getEntitiesOfClass(
                        Villager.class,
                        witness.getBoundingBox().inflate(RESPONDER_RADIUS, 4.0, RESPONDER_RADIUS),
                        candidate -> candidate != witness && baseEligible(candidate)
                                && !isParticipating(state, candidate.getUUID())
                                && candidate.distanceToSqr(hostile) <= 32.0 * 32.0)
                .stream()
                .min(Comparator.comparingDouble(witness::distanceToSqr))
                .orElse(null);
    }

    /**
     * Checks run in order, so any subclass of a listed type takes that label; unmatched monsters
     * fall back to OTHER.
     */
    private static VillagerThreatDialogueCatalog.Threat classify(Monster hostile) {
        if (hostile instanceof Zombie) {
            return VillagerThreatDialogueCatalog.Threat.ZOMBIE;
        }
        if (hostile instanceof Pillager || hostile instanceof Vindicator || hostile instanceof Evoker) {
            return VillagerThreatDialogueCatalog.Threat.PILLAGER;
        }
        if (hostile instanceof Ravager) {
            return VillagerThreatDialogueCatalog.Threat.RAVAGER;
        }
        if (hostile instanceof Witch) {
            return VillagerThreatDialogueCatalog.Threat.WITCH;
        }
        if (hostile instanceof Skeleton) {
            return VillagerThreatDialogueCatalog.Threat.SKELETON;
        }
        if (hostile instanceof Creeper) {
            return VillagerThreatDialogueCatalog.Threat.CREEPER;
        }
        if (hostile instanceof Spider) {
            return VillagerThreatDialogueCatalog.Threat.SPIDER;
        }
        return VillagerThreatDialogueCatalog.Threat.OTHER;
    }

    private static boolean baseEligible(Villager villager) {
        return villager != null && villager.isAlive() && !villager.isBaby()
                && !villager.isSleeping() && !villager.isNoAi() && !villager.isTrading();
    }

    private static boolean hasListeningPlayer(ServerLevel world, Villager villager) {
        double radiusSquared = PLAYER_RANGE * PLAYER_RANGE;
        // The limit of 1 stops the search at the first non-spectator player within 28 blocks.
        return !world.getPlayers(player -> !player.isSpectator()
                && player.distanceToSqr(villager) <= radiusSquared, 1).isEmpty();
    }

    /**
     * Urgent threats get faster movement and shorter gaps between turns.
     */
    private static boolean isUrgent(VillagerThreatDialogueCatalog.Threat threat) {
        return threat == VillagerThreatDialogueCatalog.Threat.CREEPER
                || threat == VillagerThreatDialogueCatalog.Threat.RAVAGER;
    }

    private static boolean isParticipating(WorldState state, UUID villager) {
        // A linear scan of active emergencies, checking both roles.
        return state.active.stream().anyMatch(emergency -> emergency.witness.equals(villager)
                || emergency.responder.equals(villager));
    }

    private static Villager findVillager(ServerLevel world, UUID uuid) {
        return world.getEntity(uuid) instanceof Villager villager ? villager : null;
    }

    private static Monster findHostile(ServerLevel world, UUID uuid) {
        return world.getEntity(uuid) instanceof Monster hostile ? hostile : null;
    }

    private static void clean(WorldState state, long now) {
        // Entries are removed at their expiry tick, which matches the now < cooldown tests in
        // tick.
        state.threatCooldowns.entrySet().removeIf(entry -> entry.getValue() <= now);
        state.participantCooldowns.entrySet().removeIf(entry -> entry.getValue() <= now);
    }

    // 64-bit bit mixer used to derive a per-emergency seed.
    private static long mix64(long value) {
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    private static final class WorldState {
        /**
         * The minimum value differs from any real game time, so the first call always processes.
         */
        private long lastProcessedTick = Long.MIN_VALUE;
        private final List<Emergency> active = new ArrayList<>();
        private final Map<UUID, Long> threatCooldowns = new HashMap<>();
        private final Map<UUID, Long> participantCooldowns = new HashMap<>();
    }

    private static final class Emergency {
        private final UUID witness;
        private final UUID responder;
        private final UUID hostile;
        private final VillagerThreatDialogueCatalog.Threat type;
        private final long seed;
        /**
         * Index of the next turn, 0 to 3; 3 means all three turns have been broadcast.
         */
        private int nextTurn;
        private long nextTurnTick;
        /**
         * Remains at the maximum until the third turn sets it, so only finished exchanges can
         * expire.
         */
        private long finishTick = Long.MAX_VALUE;
        /**
         * Destinations stay null until keepSafe first picks them.
         */
        private Vec3 witnessDestination;
        private Vec3 responderDestination;

        private Emergency(UUID witness, UUID responder, UUID hostile,
                          VillagerThreatDialogueCatalog.Threat type, long seed, long nextTurnTick) {
            this.witness = witness;
            this.responder = responder;
            this.hostile = hostile;
            this.type = type;
            this.seed = seed;
            this.nextTurnTick = nextTurnTick;
        }
    }
}
