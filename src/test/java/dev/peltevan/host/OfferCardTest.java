package dev.peltevan.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.peltevan.animation.villager.VillagerOfferCatalog;
import dev.peltevan.animation.villager.VillagerOfferScheduler;
import dev.peltevan.fabric.render.RareVillagerOfferRenderer;

import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

import org.junit.jupiter.api.Test;

/** J8: a villager drawn in a frame during its offer pulse gets the floating offer card. */
class OfferCardTest {
    @Test
    void aFarmerInItsOfferPulseGetsTheCardFadingWithThePulse() throws Exception {
        Host.join();
        Villager server = Host.villager(VillagerProfession.FARMER, 1, 0.5, 3.5);
        Villager villager = Host.client(server);
        // Half way through the 16-tick fade-in the pulse alpha is 0.5, so every line is 0x80 opaque.
        long start = pulseStart(villager);
        Host.level().setGameTime(start + 7);
        Host.tick(1);

        SubmitNodeStorage frame = Host.MINECRAFT.renderFrame(0.0F);
        VillagerOfferCatalog.OfferSpec offer = VillagerOfferCatalog.select("minecraft:farmer",
                RareVillagerOfferRenderer.entityKey(villager),
                VillagerOfferScheduler.sample(scheduleKey(villager), start + 8, 0.0F, 0.0, true).cycleIndex());
        List<String> texts = frame.texts().stream().map(SubmitNodeStorage.TextSubmit::text).toList();
        List<String> pitch = texts.subList(0, texts.size() - 2);
        // The sales line is wrapped at 186 px, 31 characters of the 6 px font.
        assertEquals(offer.salesLine(), String.join(" ", pitch));
        assertTrue(pitch.stream().allMatch(line -> line.length() <= 31));
        String item = Identifier.parse(offer.itemId()).getPath().replace('_', ' ');
        assertEquals(item + " ×" + offer.count(), texts.get(texts.size() - 2).toLowerCase());
        assertEquals(offer.emeraldCost() + " emeralds", texts.get(texts.size() - 1));
        assertTrue(frame.texts().stream().allMatch(text -> text.color() >>> 24 == 0x80));

        // The frame and item slot are drawn with the bundled PNGs, read into registered textures.
        for (String name : List.of("farmer", "item_slot")) {
            Identifier id = Identifier.fromNamespaceAndPath("peltevan", "dynamic/offer_frame/" + name);
            assertTrue(draws(frame, id.getPath()));
            DynamicTexture texture = (DynamicTexture) Host.MINECRAFT.getTextureManager().getTexture(id);
            var png = ImageIO.read(getClass().getResource("/assets/peltevan/textures/gui/offers/" + name + ".png"));
            assertEquals(png.getRGB(0, 0), texture.getPixels().getPixel(0, 0));
        }
    }

    @Test
    void noCardForBabiesSleepersTheInvisibleFarPlayersNoPlayerOrDuringAPurchase() {
        Host.join();
        Villager server = Host.villager(VillagerProfession.FARMER, 1, 0.5, 12.5);
        Villager villager = Host.client(server);
        Host.level().setGameTime(pulseStart(villager) + 20);
        Host.tick(1);
        // Exactly 12 blocks from the player still shows the card; a little further does not.
        assertTrue(card());
        villager.setPos(0.5, 64.0, 12.6);
        assertFalse(card());
        villager.setPos(0.5, 64.0, 3.5);

        villager.setBaby(true);
        assertFalse(card());
        villager.setBaby(false);
        villager.startSleeping(BlockPos.containing(0.5, 64.0, 3.5));
        assertFalse(card());
        villager.stopSleeping();
        villager.setInvisible(true);
        assertFalse(card());
        villager.setInvisible(false);

        // With no local player (a frame needs one, so the renderer is called as the mixin calls it).
        LocalPlayer player = Host.MINECRAFT.player;
        SubmitNodeStorage alone = new SubmitNodeStorage();
        Host.MINECRAFT.player = null;
        try {
            RareVillagerOfferRenderer.render(villager, 0.0F, new PoseStack(), alone, new CameraRenderState());
        } finally {
            Host.MINECRAFT.player = player;
        }
        assertFalse(hasCard(alone));
        assertTrue(card());

        // A completed purchase (entity event -36) hides the card while its animation runs.
        Host.level().broadcastEntityEvent(server, (byte) -36);
        assertFalse(card());
    }

    /** The first game tick of a visible offer pulse of this villager, from its schedule. */
    static long pulseStart(Villager villager) {
        long key = scheduleKey(villager);
        long tick = 1;
        while (!VillagerOfferScheduler.sample(key, tick, 0.0F, 0.0, true).visible()
                || VillagerOfferScheduler.sample(key, tick - 1, 0.0F, 0.0, true).visible()) {
            tick++;
        }
        return tick;
    }

    private static long scheduleKey(Villager villager) {
        return VillagerOfferScheduler.scheduleKey(RareVillagerOfferRenderer.entityKey(villager),
                villager.getVillagerData().profession().getRegisteredName());
    }

    private static boolean card() {
        return hasCard(Host.MINECRAFT.renderFrame(0.0F));
    }

    static boolean hasCard(SubmitNodeStorage frame) {
        return draws(frame, "dynamic/offer_frame/");
    }

    /** Whether the frame has geometry drawn with a peltevan texture whose path starts so. */
    static boolean draws(SubmitNodeStorage frame, String path) {
        return frame.customGeometry().stream().map(geometry -> geometry.renderType().texture())
                .anyMatch(id -> id != null && id.getNamespace().equals("peltevan") && id.getPath().startsWith(path));
    }
}
