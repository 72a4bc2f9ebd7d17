/*
 * Runs the mod inside a live game. It sets two debug properties, joins a singleplayer world, and
 * uses spawn to place a farmer, a librarian and an armorer on the server level, giving the farmer
 * an extra bread offer. It then alternates step, which advances whole ticks, with frame, which
 * draws one frame and prints what it submitted. Along the way it right-clicks the farmer, lights a
 * fire beside the armorer, and prints the armorer's panic memory, its position and the client's
 * sounds.
 */
package example;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Does the host's part: starts a world with the mod loaded (started by standin.loader.Launch),
 * places a player and three villagers, then runs steps and frames and prints what the mod drew
 * and did.
 */
public final class PeltevanExample {
    private PeltevanExample() {
    }

    public static void main(String[] args) {
        // The mod's own debug switches: a preview farmer appears in front of the player and greets.
        System.setProperty("peltevan.debug.offer_preview", "true");
        System.setProperty("peltevan.debug.dialogue_preview", "true");
        // Both properties are set before the world is joined, so they already hold when the mod
        // starts running in it.
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = minecraft.joinSingleplayer("Alex", 42L, 0.5, 64.0, 0.5);
        ServerLevel level = server.overworld();
        // With the player at x 0.5, z 0.5, the farmer stands 2 blocks to one side and 5 ahead, the
        // librarian 3 to the other side, and the armorer further off at 8.5, 12.5.
        Villager farmer = spawn(level, VillagerProfession.FARMER, 2.5, 5.5);
        // One emerald buys six bread, with 12 uses, 2 experience and a 0.05 price multiplier;
        // bread is looked up in the item registry by its identifier.
        farmer.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("bread")), 6), 12, 2, 0.05F));
        spawn(level, VillagerProfession.LIBRARIAN, -2.5, 5.5);
        Villager armorer = spawn(level, VillagerProfession.ARMORER, 8.5, 12.5);

        step(minecraft, 60);
        frame(minecraft, "after 60 steps (the preview farmer stands 3 blocks ahead)");

        System.out.println("-- the player right-clicks the farmer");
        // The server farmer's id fetches the client's copy, which is the entity the client's
        // interaction is aimed at.
        minecraft.gameMode.interact(minecraft.player, minecraft.level.getEntity(farmer.getId()),
                new EntityHitResult(farmer), InteractionHand.MAIN_HAND);
        GuiGraphicsExtractor screen = minecraft.renderScreen(0, 0, 0.0F);
        System.out.println("screen: " + minecraft.gui.screen().getClass().getSimpleName() + ", " + screen.fills().size()
                + " fills, offers " + farmer.getOffers().size());
        minecraft.player.closeContainer();
        step(minecraft, 20);
        frame(minecraft, "after the greeting");

        System.out.println("-- a fire starts beside the armorer");
        // Flag 3 notifies neighbours and sends the change to clients; the fire block's near edge
        // lies 1.5 blocks from the armorer along x.
        level.setBlock(new BlockPos(10, 64, 12), Blocks.FIRE.defaultBlockState(), 3);
        step(minecraft, 40);
        // Read on the server villager, whose brain holds the panic memory.
        System.out.println("armorer panicking: " + armorer.getBrain().hasMemoryValue(
                net.minecraft.world.entity.ai.memory.MemoryModuleType.IS_PANICKING) + ", at " + armorer.position());
        frame(minecraft, "during the fire");
        minecraft.level.playedSounds().forEach(sound -> System.out.println("client sound: " + sound.sound().location()));
    }

    private static Villager spawn(ServerLevel level, net.minecraft.resources.ResourceKey<VillagerProfession> profession, double x, double z) {
        Villager villager = EntityTypes.VILLAGER.create(level, EntitySpawnReason.NATURAL);
        villager.setPos(x, 64.0, z);
        villager.setVillagerData(villager.getVillagerData().withProfession(level.registryAccess(), profession).withLevel(2));
        level.addFreshEntity(villager);
        return villager;
    }

    private static void step(Minecraft minecraft, int steps) {
        for (int step = 0; step < steps; step++) {
            minecraft.runTick();
        }
    }

    /** Prints, per drawn texture, how many parts or quads went out, then every text and item. */
    private static void frame(Minecraft minecraft, String label) {
        SubmitNodeStorage frame = minecraft.renderFrame(0.5F);
        // A TreeMap prints the lines sorted by key, so "part" entries come before "quads" entries.
        Map<String, Integer> textures = new TreeMap<>();
        // Each model part submit counts once under its texture, and merge with Integer::sum adds
        // to any earlier count.
        frame.modelParts().forEach(part -> textures.merge("part " + part.renderType().texture(), 1, Integer::sum));
        // Custom geometry counts quads of four vertices each, so 8 vertices add 2 to the entry for
        // that render type and texture.
        frame.customGeometry().forEach(geometry -> textures.merge("quads " + geometry.renderType().name() + " "
                + geometry.renderType().texture(), geometry.vertices().size() / 4, Integer::sum));
        System.out.println("== frame " + label);
        textures.forEach((texture, count) -> System.out.println("  " + count + " x " + texture));
        frame.texts().stream().sorted(Comparator.comparing(SubmitNodeStorage.TextSubmit::y))
                .forEach(text -> System.out.println("  text: " + text.text()));
        frame.items().forEach(item -> System.out.println("  item: " + item.stack() + " (" + item.displayContext() + ")"));
    }
}
