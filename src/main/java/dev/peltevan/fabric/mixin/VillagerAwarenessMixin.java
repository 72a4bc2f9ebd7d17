/*
 * Adds server-side fire panic and a one-time buried-treasure reveal to villagers. On each tick it
 * first runs the threat and conversation managers. For an adult villager with AI and a player
 * within 40 blocks, it then periodically scans for fire, keeps the villager fleeing while a panic
 * countdown lasts, and lets one villager per fire shout. When a player right-clicks a villager
 * that is an informant, it buries a loot chest nearby, tells that player where it is, and saves
 * the result so each villager reveals at most once.
 */
package dev.peltevan.fabric.mixin;

import dev.peltevan.fabric.interaction.VillagerAwarenessEvents;
import dev.peltevan.fabric.interaction.VillagerConversationManager;
import dev.peltevan.fabric.interaction.VillagerThreatResponseManager;

import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Server-side villager awareness for nearby fire hazards and player-earned secrets.
 */
@Mixin(Villager.class)
public abstract class VillagerAwarenessMixin {
    @Unique
    private static final int peltevan$FIRE_RADIUS = 14;
    @Unique
    private static final int peltevan$FIRE_VERTICAL_RADIUS = 6;
    @Unique
    private static final int peltevan$FIRE_SCAN_INTERVAL = 30;
    @Unique
    private static final float peltevan$FLEE_SPEED = 0.5F;
    /**
     * Game ticks a villager stays silent after a fire shout.
     */
    @Unique
    private static final long peltevan$FIRE_SHOUT_COOLDOWN = 240L;

    @Unique
    private static final String peltevan$TREASURE_POS_KEY = "PelteVanTreasurePosition";
    @Unique
    private static final String peltevan$TREASURE_REVEALED_KEY = "PelteVanTreasureRevealed";

    /**
     * Nearest fire found by the last scan; cleared by peltevan$finishForcedPanic once the
     * countdown is spent.
     */
    @Unique
    private BlockPos peltevan$fireThreat;
    @Unique
    private Vec3 peltevan$fleeDestination;
    /**
     * Countdown of remaining forced-panic ticks, reset to 90 by each scan that still finds fire
     * and decremented once per tick while panicking.
     */
    @Unique
    private int peltevan$panicTicks;
    @Unique
    private long peltevan$nextFireShoutTick;

    @Unique
    private long peltevan$treasurePosition = Long.MIN_VALUE;
    @Unique
    private boolean peltevan$treasureRevealed;

    @Inject(method = "tick", at = @At("TAIL"))
    private void peltevan$noticeEnvironmentalDanger(CallbackInfo callbackInfo) {
        Villager villager = (Villager) (Object) this;
        // These managers run before any of the early returns below, so they still tick for babies,
        // no-AI villagers and villagers with no player nearby.
        VillagerThreatResponseManager.tick(villager);
        VillagerConversationManager.tick(villager);
        if (!(villager.level() instanceof ServerLevel world) || villager.isNoAi() || !villager.isAlive() || villager.isBaby()) {
            return;
        }

        // The limit of 1 stops the search at the first match, since only the presence of a player
        // matters.
        boolean playerNearby = !world.getPlayers(player -> !player.isSpectator()
            && player.distanceToSqr(villager) <= 40.0 * 40.0, 1).isEmpty();
        if (!playerNearby) {
            // Zeroing the countdown first makes the next call always clear the threat and the flee
            // target.
            peltevan$panicTicks = 0;
            peltevan$finishForcedPanic(villager);
            return;
        }

        // Offsetting by entity id spreads scans across ticks; for example id 3 at tickCount 9
        // gives (9 + 21) mod 30 = 0, so it scans on that tick and then every 30 ticks.
        int stagger = Math.floorMod(villager.tickCount + villager.getId() * 7, peltevan$FIRE_SCAN_INTERVAL);
        if (stagger == 0) {
            BlockPos detected = peltevan$findDangerousFire(world, villager.blockPosition());
            if (detected != null) {
                peltevan$fireThreat = detected;
                // Each new detection resets the countdown to 90 ticks, so panic persists while
                // rescans keep finding fire and fades 90 ticks after the last one.
                peltevan$panicTicks = peltevan$FIRE_SCAN_INTERVAL * 3;
            }
        }

        if (peltevan$panicTicks <= 0 || peltevan$fireThreat == null) {
            peltevan$finishForcedPanic(villager);
            return;
        }

        peltevan$panicTicks--;

        if (villager.isSleeping()) {
            villager.stopSleeping();
        }
        // The 60-tick expiry lets the panicking flag lapse on its own once this code stops
        // refreshing it.
        villager.getBrain().setMemoryWithExpiry(MemoryModuleType.IS_PANICKING, true, 60L);
        peltevan$maintainFireEscape(villager, peltevan$fireThreat);

        long now = world.getGameTime();
        // Only the lowest-id eligible villager near the fire shouts, which keeps a crowd from all
        // shouting at once.
        if (now >= peltevan$nextFireShoutTick
            && peltevan$isLocalFireAnnouncer(world, villager, peltevan$fireThreat)) {
            villager.playSound(SoundEvents.VILLAGER_NO, 1.2F, 1.12F);
            world.broadcastEntityEvent(villager, VillagerAwarenessEvents.FIRE_ALERT);
            peltevan$nextFireShoutTick = now + peltevan$FIRE_SHOUT_COOLDOWN;
        }
    }

    /**
     * Injected at the head without cancelling, so the normal villager interaction still runs after
     * the reveal.
     */
    @Inject(method = "mobInteract", at = @At("HEAD"))
    private void peltevan$revealRareTreasure(Player player, InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> callbackInfo) {
        Villager villager = (Villager) (Object) this;
        if (!(player instanceof ServerPlayer serverPlayer)
            || !(villager.level() instanceof ServerLevel world)
            || world.dimension() != Level.OVERWORLD
            || villager.isBaby()
            || peltevan$treasureRevealed) {
            return;
        }

        // Preview mode needs both the JVM system property set to true and the entity tag on this
        // villager.
        boolean debugInformant = Boolean.getBoolean("peltevan.debug.awareness_preview")
            && villager.entityTags().contains("PelteVanTreasurePreview");
        if (!debugInformant && !VillagerAwarenessEvents.isTreasureInformant(villager.getUUID())) {
            return;
        }

        BlockPos treasure = peltevan$createTreasure(world, villager);
        // With no site found, nothing is marked revealed, so a later click retries with the same
        // seeded candidates.
        if (treasure == null) {
            return;
        }

        peltevan$treasurePosition = treasure.asLong();
        peltevan$treasureRevealed = true;
        villager.playSound(SoundEvents.VILLAGER_YES, 0.9F, 0.92F);
        world.broadcastEntityEvent(villager, VillagerAwarenessEvents.TREASURE_REVEAL);
        peltevan$sendClickableCoordinates(serverPlayer, treasure);
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void peltevan$writeAwarenessData(ValueOutput view, CallbackInfo callbackInfo) {
        view.putBoolean(peltevan$TREASURE_REVEALED_KEY, peltevan$treasureRevealed);
        // The sentinel is never written, so a missing key on load means no treasure.
        if (peltevan$treasurePosition != Long.MIN_VALUE) {
            view.putLong(peltevan$TREASURE_POS_KEY, peltevan$treasurePosition);
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void peltevan$readAwarenessData(ValueInput view, CallbackInfo callbackInfo) {
        peltevan$treasureRevealed = view.getBooleanOr(peltevan$TREASURE_REVEALED_KEY, false);
        // Missing keys fall back to not revealed and to the no-treasure sentinel.
        peltevan$treasurePosition = view.getLongOr(peltevan$TREASURE_POS_KEY, Long.MIN_VALUE);
    }

    @Unique
    private static BlockPos peltevan$findDangerousFire(ServerLevel world, BlockPos center) {
        // Positions come in order of Manhattan distance from the centre, spanning 14 blocks in x
        // and z and 6 in y, so the first match is a nearest fire; immutable() copies it so it
        // stays valid after the loop moves on.
        for (BlockPos position : BlockPos.withinManhattan(center,
            peltevan$FIRE_RADIUS,
            peltevan$FIRE_VERTICAL_RADIUS,
            peltevan$FIRE_RADIUS)) {
            BlockState state = world.getBlockState(position);
            if (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)) {
                return position.immutable();
            }
        }
        return null;
    }

    @Unique
    private void peltevan$maintainFireEscape(Villager villager, BlockPos fire) {
        Vec3 threat = Vec3.atCenterOf(fire);
        // Arriving within 2 blocks of the target counts as reached.
        boolean reachedDestination = peltevan$fleeDestination != null
            && villager.distanceToSqr(peltevan$fleeDestination) < 2.0 * 2.0;
        // A new target is picked when there is none, when it was reached, or when navigation has
        // stopped on a tick that is a multiple of 20.
        boolean needsNewPath = peltevan$fleeDestination == null
            || reachedDestination
            || (villager.getNavigation().isDone() && villager.tickCount % 20 == 0);

        if (needsNewPath) {
            // Asks for a random land spot up to 18 blocks horizontally and 7 vertically away from
            // the fire; this can return null.
            peltevan$fleeDestination = LandRandomPos.getPosAway(villager,
                18,
                7,
                threat);
            if (peltevan$fleeDestination == null) {
                // Fallback: go 14 blocks along the line from the fire to the villager; for example
                // an offset of (3, 0, 4) becomes (8.4, 0, 11.2), and standing straight over the
                // fire defaults to +x.
                Vec3 away = villager.position().subtract(threat);
                if (away.horizontalDistanceSqr() < 0.01) {
                    away = new Vec3(1.0, 0.0, 0.0);
                }
                peltevan$fleeDestination = villager.position().add(away.normalize().scale(14.0));
            }
        }

        // Both the brain walk target and direct navigation are set; the walk target expires after
        // 40 ticks unless refreshed, and the navigation call is repeated every 20 ticks or when it
        // stops.
        villager.getBrain().setMemoryWithExpiry(MemoryModuleType.WALK_TARGET,
            new WalkTarget(peltevan$fleeDestination, peltevan$FLEE_SPEED, 2),
            peltevan$FIRE_SCAN_INTERVAL + 10L);
        if (needsNewPath || villager.getNavigation().isDone() || villager.tickCount % 20 == 0) {
            villager.getNavigation().moveTo(peltevan$fleeDestination.x,
                peltevan$fleeDestination.y,
                peltevan$fleeDestination.z,
                peltevan$FLEE_SPEED);
        }
    }

    @Unique
    private static boolean peltevan$isLocalFireAnnouncer(ServerLevel world, Villager villager, BlockPos fire) {
        // Searches a box around the fire of the same size as the scan; if no eligible villager is
        // in it, orElse(true) lets the caller shout.
        return world.getEntitiesOfClass(
                Villager.class,
                new AABB(fire).inflate(
                    peltevan$FIRE_RADIUS,
                    peltevan$FIRE_VERTICAL_RADIUS,
                    peltevan$FIRE_RADIUS),
                candidate -> candidate.isAlive() && !candidate.isBaby() && !candidate.isNoAi())
            .stream()
            .min(Comparator.comparingInt(Entity::getId))
            .map(candidate -> candidate.getId() == villager.getId())
            .orElse(true);
    }

    @Unique
    private void peltevan$finishForcedPanic(Villager villager) {
        // A live countdown keeps the threat and flee target in place.
        if (peltevan$panicTicks > 0) {
            return;
        }
        peltevan$fireThreat = null;
        peltevan$fleeDestination = null;
    }

    @Unique
    private static BlockPos peltevan$createTreasure(ServerLevel world, Villager villager) {
        // XOR of the UUID halves mixed with the world seed makes the site sequence repeatable for
        // this villager in this world.
        long entityKey = villager.getUUID().getMostSignificantBits() ^ villager.getUUID().getLeastSignificantBits();
        long seed = peltevan$mix64(entityKey ^ world.getSeed());

        for (int attempt = 0; attempt < 24; attempt++) {
            seed = peltevan$mix64(seed + 0x9E3779B97F4A7C15L + attempt);
            double angle = peltevan$unit(seed) * Math.PI * 2.0;
            // Radius ranges from 42 to 80 blocks, since floorMod by 39 yields 0 to 38.
            int radius = 42 + (int) Math.floorMod(seed >>> 17, 39L);
            int x = (int) Math.floor(villager.getX() + Math.cos(angle) * radius);
            int z = (int) Math.floor(villager.getZ() + Math.sin(angle) * radius);

            // The chest goes two blocks under the top non-leaf motion-blocking block, with one
            // cover block above it.
            BlockPos surface = world.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            BlockPos cover = surface.below();
            BlockPos chestPosition = surface.below(2);
            BlockState replacedState = world.getBlockState(chestPosition);
            // Candidates are rejected if out of bounds, within 5 blocks of the world floor, under
            // or in fluid, already holding a block entity, or if the cover or replaced block is
            // not natural ground.
            if (!world.isInWorldBounds(chestPosition)
                || chestPosition.getY() <= world.getMinY() + 5
                || !world.getFluidState(surface).isEmpty()
                || !world.getFluidState(cover).isEmpty()
                || world.getBlockEntity(chestPosition) != null
                || !peltevan$isNaturalTreasureBlock(world.getBlockState(cover))
                || !peltevan$isNaturalTreasureBlock(replacedState)) {
                continue;
            }

            if (world.setBlock(chestPosition, Blocks.CHEST.defaultBlockState(), 3)) {
                BlockEntity blockEntity = world.getBlockEntity(chestPosition);
                if (blockEntity instanceof ChestBlockEntity chest) {
                    chest.setLootTable(BuiltInLootTables.BURIED_TREASURE);
                    chest.setLootTableSeed(peltevan$mix64(seed ^ chestPosition.asLong()));
                    chest.setChanged();
                    return chestPosition.immutable();
                }
                // If no chest block entity appears after placement, the original block is put back
                // and the next attempt is tried.
                world.setBlock(chestPosition, replacedState, 3);
            }
        }
        return null;
    }

    @Unique
    private static boolean peltevan$isNaturalTreasureBlock(BlockState state) {
        // Ground counts as natural if it is in the dirt, sand, overworld stone, terracotta or snow
        // block tags.
        return state.is(BlockTags.DIRT)
            || state.is(BlockTags.SAND)
            || state.is(BlockTags.BASE_STONE_OVERWORLD)
            || state.is(BlockTags.TERRACOTTA)
            || state.is(BlockTags.SNOW);
    }

    @Unique
    private static void peltevan$sendClickableCoordinates(ServerPlayer player, BlockPos position) {
        String coordinates = position.getX() + " " + position.getY() + " " + position.getZ();
        String label = "[X: " + position.getX() + ", Y: " + position.getY() + ", Z: " + position.getZ() + "]";
        // The click event suggests the bare "x y z" text in the player's chat box rather than
        // running a command.
        MutableComponent clickable = Component.literal(label).withStyle(style -> style
            .withColor(ChatFormatting.GOLD)
            .withBold(true)
            .withUnderlined(true)
            .withClickEvent(new ClickEvent.SuggestCommand(coordinates))
            .withHoverEvent(new HoverEvent.ShowText(Component.literal("Click to place these coordinates in chat"))));
        MutableComponent message = Component.literal("A secret waits at ")
            .withStyle(ChatFormatting.DARK_AQUA)
            .append(clickable)
            .append(Component.literal(".").withStyle(ChatFormatting.GRAY));
        // False sends it as a normal chat message, not an action-bar overlay.
        player.sendSystemMessage(message, false);
    }

    @Unique
    private static double peltevan$unit(long value) {
        // Keeps the top 53 bits and scales by 2^-53, giving a double in [0, 1).
        return (value >>> 11) * 0x1.0p-53;
    }

    @Unique
    private static long peltevan$mix64(long value) {
        // Two xor-shift-and-multiply rounds and a final xor-shift spread each input bit across the
        // whole result, so nearby seeds give unrelated values.
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}
