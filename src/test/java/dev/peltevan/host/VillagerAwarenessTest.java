package dev.peltevan.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.peltevan.animation.villager.VillagerDialogueCatalog;
import dev.peltevan.fabric.interaction.VillagerAwarenessEvents;
import dev.peltevan.fabric.interaction.VillagerDialogueTracker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J13 (fire panic) and J14 (buried treasure), both in VillagerAwarenessMixin. */
class VillagerAwarenessTest {
    private static final Pattern COORDINATES = Pattern.compile("\\[X: (-?\\d+), Y: (-?\\d+), Z: (-?\\d+)]");

    @Test
    void fireMakesNearbyVillagersFleeAndTheLowestIdShouts() {
        Host.join();
        ServerLevel world = Host.level();
        Villager first = Host.villager(VillagerProfession.FARMER, 1, 4.5, 6.5);
        Villager second = Host.villager(VillagerProfession.FARMER, 1, 6.5, 6.5);
        Vec3 start = first.position();
        first.startSleeping(first.blockPosition());
        BlockPos fire = new BlockPos(1, 64, 6);
        world.setBlock(fire, Blocks.FIRE.defaultBlockState(), 3);
        Vec3 flame = Vec3.atCenterOf(fire);

        // Every villager scans once in any 30 ticks; the rest lets the first one walk.
        Host.tick(40);
        assertFalse(first.isSleeping());
        for (Villager villager : List.of(first, second)) {
            assertTrue(villager.getBrain().hasMemoryValue(MemoryModuleType.IS_PANICKING));
        }
        Vec3 target = first.getBrain().getMemory(MemoryModuleType.WALK_TARGET).orElseThrow().getTarget();
        assertTrue(target.distanceToSqr(flame) > start.distanceToSqr(flame), "walk target lies away from the fire");
        assertTrue(first.position().distanceToSqr(flame) > start.distanceToSqr(flame), "the villager moved away");

        // Only the lower id shouts, and only its client copy shows a fire line.
        assertEquals(1, noSounds());
        assertTrue(lines(VillagerDialogueCatalog.Cue.FIRE).contains(bubble(first)));
        assertFalse(lines(VillagerDialogueCatalog.Cue.FIRE).contains(bubble(second)));

        // The panic runs at most 90 ticks past the fire; its 60-tick memory then lapses.
        world.setBlock(fire, Blocks.AIR.defaultBlockState(), 3);
        Host.tick(150);
        for (Villager villager : List.of(first, second)) {
            assertFalse(villager.getBrain().hasMemoryValue(MemoryModuleType.IS_PANICKING));
            assertFalse(villager.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET));
        }
    }

    @Test
    void scanTakesTheClosestFireInItsBoxAndFallsBackToAStraightStep() {
        Host.join();
        ServerLevel world = Host.level();
        Villager ground = Host.villager(VillagerProfession.FARMER, 1, 0.5, 10.5);
        // Just outside the 14-block box and the 6-block height: no panic.
        world.setBlock(new BlockPos(15, 64, 10), Blocks.FIRE.defaultBlockState(), 3);
        world.setBlock(new BlockPos(0, 71, 10), Blocks.SOUL_FIRE.defaultBlockState(), 3);
        Host.tick(30);
        assertFalse(ground.getBrain().hasMemoryValue(MemoryModuleType.IS_PANICKING));

        // A far fire on -x and a near one on +x: it runs from the near one, toward -x.
        world.setBlock(new BlockPos(-10, 64, 10), Blocks.FIRE.defaultBlockState(), 3);
        world.setBlock(new BlockPos(4, 64, 10), Blocks.SOUL_FIRE.defaultBlockState(), 3);
        // High above flat ground LandRandomPos finds nothing within 7 blocks of height, and right
        // above its fire the away vector has no horizontal part: 14 blocks along +x.
        Villager pillar = Host.villager(VillagerProfession.FARMER, 1, 0.5, 20.5);
        pillar.setPos(0.5, 90.0, 20.5);
        world.setBlock(new BlockPos(0, 88, 20), Blocks.FIRE.defaultBlockState(), 3);
        Host.tick(30);
        assertTrue(walkTarget(ground).x < 0.5);
        assertEquals(new Vec3(14.5, 90.0, 20.5), walkTarget(pillar));
    }

    @Test
    void oneAdultShoutsPerFireAtMostEvery240Ticks() {
        Host.join();
        // The baby has the lowest id but does not count; the adult beside it is the announcer.
        Villager baby = Host.villager(VillagerProfession.NONE, 1, 3.5, 6.5);
        baby.setBaby(true);
        Villager adult = Host.villager(VillagerProfession.FARMER, 1, 4.5, 6.5);
        Host.level().setBlock(new BlockPos(1, 64, 6), Blocks.FIRE.defaultBlockState(), 3);
        // The first shout comes on the scan tick (1..30), the next one 240 ticks later. The adult
        // is held in place (as if fenced in), so it keeps seeing the fire.
        for (int step = 1; step <= 300; step++) {
            adult.setPos(4.5, 64.0, 6.5);
            Host.tick(1);
            if (step == 240) {
                assertEquals(1, noSounds());
            }
        }
        assertEquals(2, noSounds());
    }

    @Test
    void panicDropsAtOnceWhenNoPlayerIsNear() {
        Host.join();
        ServerLevel world = Host.level();
        Villager villager = Host.villager(VillagerProfession.FARMER, 1, 4.5, 6.5);
        BlockPos fire = new BlockPos(1, 64, 6);
        world.setBlock(fire, Blocks.FIRE.defaultBlockState(), 3);
        Host.tick(30);
        assertTrue(villager.getBrain().hasMemoryValue(MemoryModuleType.IS_PANICKING));

        // One tick with the player 60 blocks away ends the panic; it does not resume when the
        // player comes back, so the last panic memory lapses 60 ticks later.
        world.setBlock(fire, Blocks.AIR.defaultBlockState(), 3);
        world.getServer().getPlayer().setPos(0.5, 64.0, 60.5);
        Host.tick(1);
        world.getServer().getPlayer().setPos(0.5, 64.0, 0.5);
        Host.tick(60);
        assertFalse(villager.getBrain().hasMemoryValue(MemoryModuleType.IS_PANICKING));
    }

    @Test
    void anInformantBuriesATreasureChestAndSendsClickableCoordinates() {
        Host.join();
        Villager villager = villager(uuid(true));
        interact(villager);

        List<Component> messages = messages();
        assertEquals(1, messages.size());
        Matcher matcher = COORDINATES.matcher(messages.get(0).getString());
        assertTrue(matcher.find(), messages.get(0).getString());
        BlockPos chest = new BlockPos(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                Integer.parseInt(matcher.group(3)));
        // Dirt tops out at y 63, so the chest sits one block beneath, 42-80 blocks away.
        assertEquals(62, chest.getY());
        double distance = Math.sqrt(new Vec3(chest.getX() + 0.5, 0, chest.getZ() + 0.5)
                .distanceToSqr(new Vec3(villager.getX(), 0, villager.getZ())));
        assertTrue(distance >= 41.0 && distance <= 81.5, "distance " + distance);
        assertSame(Blocks.CHEST, Host.level().getBlockState(chest).getBlock());
        ChestBlockEntity entity = (ChestBlockEntity) Host.level().getBlockEntity(chest);
        assertSame(BuiltInLootTables.BURIED_TREASURE, entity.getLootTable());
        assertNotEquals(0L, entity.getLootTableSeed());

        Style style = messages.get(0).getSiblings().get(0).getStyle();
        assertEquals(ChatFormatting.GOLD.getColor(), style.color());
        assertEquals(new ClickEvent.SuggestCommand(chest.getX() + " 62 " + chest.getZ()), style.clickEvent());
        assertTrue(lines(VillagerDialogueCatalog.Cue.TREASURE).contains(bubble(villager)));
    }

    @Test
    void treasureIsRevealedOnceRetriedAfterAFailedSearchAndKeptInTheSave() {
        Host.join();
        ServerLevel world = Host.level();
        Villager villager = villager(uuid(true));
        // Planks are no natural ground: nothing placed, nothing stored, so a later try may succeed.
        world.setGround(64, Blocks.OAK_PLANKS.defaultBlockState());
        interact(villager);
        assertEquals(0, messages().size());
        assertFalse(save(villager).toInput().getBooleanOr("PelteVanTreasureRevealed", true));
        assertFalse(save(villager).has("PelteVanTreasurePosition"));

        world.setGround(64, Blocks.DIRT.defaultBlockState());
        interact(villager);
        interact(villager);
        assertEquals(1, messages().size());

        // A copy loaded from the save keeps the flag and the position: no second reveal.
        Villager loaded = EntityTypes.VILLAGER.create(world, EntitySpawnReason.NATURAL);
        loaded.load(save(villager).toInput());
        world.addFreshEntity(loaded);
        interact(loaded);
        assertEquals(1, messages().size());
        Matcher matcher = COORDINATES.matcher(messages().get(0).getString());
        assertTrue(matcher.find());
        assertEquals(new BlockPos(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                Integer.parseInt(matcher.group(3))).asLong(),
                save(loaded).toInput().getLongOr("PelteVanTreasurePosition", Long.MIN_VALUE));
    }

    @Test
    void onlyInformantsAdultsAndTheFullPreviewRevealOnNaturalGroundAboveTheFloor() {
        // A plain villager, a tagged one without the property, and a baby informant reveal nothing.
        Host.join();
        Villager plain = villager(uuid(false));
        plain.addTag("PelteVanTreasurePreview");
        interact(plain);
        Villager baby = villager(uuid(true));
        baby.setBaby(true);
        interact(baby);
        assertEquals(0, messages().size());
        System.setProperty("peltevan.debug.awareness_preview", "true");
        try {
            interact(plain);
        } finally {
            System.clearProperty("peltevan.debug.awareness_preview");
        }
        assertEquals(1, messages().size());

        // Each natural tag works; water does not; the chest must stay above the floor + 5 (-59).
        for (BlockState ground : List.of(Blocks.SAND.defaultBlockState(), Blocks.STONE.defaultBlockState(),
                Blocks.TERRACOTTA.defaultBlockState(), Blocks.SNOW_BLOCK.defaultBlockState())) {
            assertEquals(1, revealsOn(ground, 64), ground.toString());
        }
        assertEquals(0, revealsOn(Blocks.WATER.defaultBlockState(), 64));
        assertEquals(0, revealsOn(Blocks.DIRT.defaultBlockState(), -57));
        assertEquals(1, revealsOn(Blocks.DIRT.defaultBlockState(), -56));
    }

    /** Chat lines after one informant interaction in a fresh world on the given ground. */
    private static int revealsOn(BlockState ground, int height) {
        Host.join();
        Host.level().setGround(height, ground);
        interact(villager(uuid(true)));
        return messages().size();
    }

    private static UUID uuid(boolean informant) {
        for (long bits = 1; ; bits++) {
            UUID uuid = new UUID(0x7E57L, bits);
            if (VillagerAwarenessEvents.isTreasureInformant(uuid) == informant) {
                return uuid;
            }
        }
    }

    private static Villager villager(UUID uuid) {
        Villager villager = Host.villager(VillagerProfession.FARMER, 1, 2.5, 3.5);
        // Tracking copied the random UUID to the client copy, so both take the chosen one.
        villager.setUUID(uuid);
        Host.client(villager).setUUID(uuid);
        return villager;
    }

    private static void interact(Villager villager) {
        Villager copy = Host.client(villager);
        Host.MINECRAFT.gameMode.interact(Host.MINECRAFT.player, copy, new EntityHitResult(copy), InteractionHand.MAIN_HAND);
    }

    private static List<Component> messages() {
        return Host.level().getServer().getPlayer().systemMessages();
    }

    private static ValueOutput save(Villager villager) {
        ValueOutput output = new ValueOutput();
        villager.saveWithoutId(output);
        return output;
    }

    private static Vec3 walkTarget(Villager villager) {
        return villager.getBrain().getMemory(MemoryModuleType.WALK_TARGET).map(WalkTarget::getTarget).orElseThrow();
    }

    private static long noSounds() {
        return Host.MINECRAFT.level.playedSounds().stream().filter(sound -> sound.sound() == SoundEvents.VILLAGER_NO).count();
    }

    /** The client copy's current bubble text. */
    private static String bubble(Villager villager) {
        return VillagerDialogueTracker.sample(Host.client(villager), 0.0F).message();
    }

    /** Every line the catalog can pick for a cue (no profession lines exist for fire or treasure). */
    private static Set<String> lines(VillagerDialogueCatalog.Cue cue) {
        Set<String> lines = new HashSet<>();
        for (long seed = 0; seed < 4096; seed++) {
            lines.add(VillagerDialogueCatalog.select(cue, "minecraft:none", seed, "Alex"));
        }
        return lines;
    }
}
