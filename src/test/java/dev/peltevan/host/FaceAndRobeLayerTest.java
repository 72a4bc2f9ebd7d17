/*
 * Renders frames of a spawned villager and checks the model submits of the mod's rig layer. The
 * robe must stack base skin, biome type, profession and level badge textures, the face parts must
 * use the detail atlas, and the part transforms must equal values held in the villager's rig
 * state. The second test changes level, age, profession and visibility on the server and reads the
 * robe's textures one tick later each time.
 */
package dev.peltevan.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.peltevan.fabric.render.RareVillagerOfferRenderer;
import dev.peltevan.fabric.render.VillagerDetailTexture;
import dev.peltevan.fabric.render.VillagerRigStateStore;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.SubmitNodeStorage.PartState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.Test;

/** J4: the rig layer draws the robe and the face and mouth plates in a rendered frame. */
class FaceAndRobeLayerTest {
    private static final String SKIN = "minecraft:textures/entity/villager/";
    private static final String PLAINS = SKIN + "type/plains.png";
    private static final String FARMER = SKIN + "profession/farmer.png";

    @Test
    void rigLayerDrawsTheLayeredRobeAndTheFaceShapedByTheRigState() {
        Host.join();
        // Level 3 selects the gold badge checked below.
        Villager villager = Host.client(Host.villager(VillagerProfession.FARMER, 3, 1.5, 3.5));
        Host.tick(20);
        Host.MINECRAFT.renderFrame(0.0F);
        // Talking to the villager opens its mouth in the next frame, half a tick later.
        Host.MINECRAFT.gameMode.interact(Host.MINECRAFT.player, villager, new EntityHitResult(villager), InteractionHand.MAIN_HAND);
        SubmitNodeStorage frame = Host.MINECRAFT.renderFrame(0.5F);

        // Submit order is base skin, biome type, profession, then badge.
        assertEquals(List.of(SKIN + "villager.png", PLAINS, FARMER, SKIN + "profession_level/gold.png"), textures(frame, "right_robe"));
        String atlas = VillagerDetailTexture.ID.toString();
        assertEquals(List.of(atlas, atlas), List.of(textures(frame, "left_eye").get(0), textures(frame, "cavity").get(0)));
        // The atlas is a DynamicTexture, and after a frame has been drawn it reports itself
        // uploaded.
        assertTrue(((DynamicTexture) Host.MINECRAFT.getTextureManager().getTexture(VillagerDetailTexture.ID)).isUploaded());

        // The store is keyed by the same entity key the offer renderer uses, so this reads the rig
        // state for this villager.
        VillagerRigStateStore.RigState rig = VillagerRigStateStore.get(RareVillagerOfferRenderer.entityKey(villager));
        // The empty key holds the root part's state, whose x rotation is the body pitch.
        assertEquals(rig.bodyPitch, parts(frame, "right_robe").get("").xRot());
        assertEquals(rig.eyeOpen, parts(frame, "left_eye").get("left_eye").yScale());
        // A browLift of 0.3, for example, gives a brow y of -5.02.
        assertEquals(-4.72F - rig.browLift, parts(frame, "left_eye").get("left_brow").y());
        assertTrue(rig.mouthOpen > 0.0F);
        // At mouthOpen 0 the cavity's y scale is 0.045 and at 1 it is 1.0; 0.5 gives 0.5225.
        assertEquals(0.045F + rig.mouthOpen * 0.955F, parts(frame, "cavity").get("cavity").yScale(), 1e-6F);
    }

    @Test
    void robeLayersFollowAgeProfessionAndLevelAndAnInvisibleVillagerGetsNone() {
        Host.join();
        // Changes are made on the server villager, and robeInNextFrame steps once so the client
        // copy catches up before drawing.
        Villager villager = Host.villager(VillagerProfession.FARMER, 9, 1.5, 3.5);
        String skin = SKIN + "villager.png";
        // The level is clamped to 1..5 before it picks the badge.
        assertEquals(List.of(skin, PLAINS, FARMER, SKIN + "profession_level/diamond.png"), robeInNextFrame());
        villager.setVillagerData(villager.getVillagerData().withLevel(0));
        // Level 0 clamps up to 1, which is stone, just as level 9 clamped down to 5 and gave
        // diamond.
        assertEquals(List.of(skin, PLAINS, FARMER, SKIN + "profession_level/stone.png"), robeInNextFrame());
        villager.setBaby(true);
        // A baby keeps only the skin and the type layer.
        assertEquals(List.of(skin, PLAINS), robeInNextFrame());
        villager.setBaby(false);
        villager.setVillagerData(villager.getVillagerData().withProfession(Host.level().registryAccess(), VillagerProfession.NITWIT));
        // A nitwit draws its profession texture but no level badge.
        assertEquals(List.of(skin, PLAINS, SKIN + "profession/nitwit.png"), robeInNextFrame());
        villager.setVillagerData(villager.getVillagerData().withProfession(Host.level().registryAccess(), VillagerProfession.NONE));
        assertEquals(List.of(skin, PLAINS), robeInNextFrame());
        villager.setInvisible(true);
        assertEquals(List.of(), robeInNextFrame());
        // An invisible villager gets no face parts either.
        assertEquals(List.of(), textures(Host.MINECRAFT.renderFrame(0.0F), "left_eye"));
    }

    /** The robe's textures in the next frame, once a step has carried the server change over. */
    private static List<String> robeInNextFrame() {
        Host.tick(1);
        return textures(Host.MINECRAFT.renderFrame(0.0F), "right_robe");
    }

    /** Textures of the model submits whose root has the named child, in submit order. */
    private static List<String> textures(SubmitNodeStorage frame, String child) {
        // Submits are told apart by whether their root model has the named child part.
        return frame.modelParts().stream().filter(part -> part.root().hasChild(child))
                .map(part -> part.renderType().texture().toString()).toList();
    }

    private static Map<String, PartState> parts(SubmitNodeStorage frame, String child) {
        // Returns the part states of the first matching submit; orElseThrow fails the test when
        // none matched.
        return frame.modelParts().stream().filter(part -> part.root().hasChild(child)).findFirst().orElseThrow().parts();
    }
}
