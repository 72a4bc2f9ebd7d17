/*
 * Draws extra villager geometry on top of the parent villager model: a robe over the body, and a
 * face made of thin plates for eyes, lids, brows and mouth, all posed from per-villager state in
 * VillagerRigStateStore. submit finds that state through a key folded from the villager's UUID,
 * and draws nothing when there is no villager, the villager is invisible or no state has been
 * published yet. renderRobe and renderFace write the state into long-lived shared part trees, then
 * queue fresh copies of them made by posedCopy. The robe is drawn once per texture layer: the base
 * skin, the biome type, the profession and the level badge. The face and mouth use the detail
 * texture.
 */
package dev.peltevan.fabric.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

public final class VillagerRigFeatureRenderer extends RenderLayer<VillagerRenderState, VillagerModel> {
    private static final Identifier DETAIL_TEXTURE = VillagerDetailTexture.ID;
    private static final Identifier VILLAGER_TEXTURE = Identifier.withDefaultNamespace("textures/entity/villager/villager.png");
    /**
     * Indexed by the villager level after it is clamped to 1..5, so slot 0 is never read.
     */
    private static final String[] LEVEL_TEXTURES = {"", "stone", "iron", "gold", "emerald", "diamond"};

    /**
     * The shared, posed part trees and their cached children. They are written every frame but
     * never submitted themselves; only posed copies of them are.
     */
    private final ModelPart robeRoot;
    private final ModelPart rightRobe;
    private final ModelPart leftRobe;
    private final ModelPart faceRoot;
    private final ModelPart leftSocket;
    private final ModelPart rightSocket;
    private final ModelPart leftEye;
    private final ModelPart rightEye;
    private final ModelPart leftIris;
    private final ModelPart rightIris;
    private final ModelPart leftPupil;
    private final ModelPart rightPupil;
    private final ModelPart leftGlint;
    private final ModelPart rightGlint;
    private final ModelPart leftUpperLid;
    private final ModelPart rightUpperLid;
    private final ModelPart leftLowerLid;
    private final ModelPart rightLowerLid;
    private final ModelPart leftBrow;
    private final ModelPart rightBrow;
    private final ModelPart mouthRoot;
    private final ModelPart mouthCavity;
    private final ModelPart upperLip;
    private final ModelPart upperTeeth;
    private final ModelPart tongue;
    private final ModelPart lowerJaw;

    public VillagerRigFeatureRenderer(RenderLayerParent<VillagerRenderState, VillagerModel> context) {
        super(context);
        VillagerDetailTexture.register();
        robeRoot = createRobeModel();
        // Each child name must match a name defined in the matching create method, or the lookup
        // fails and the renderer cannot be constructed.
        rightRobe = robeRoot.getChild("right_robe");
        leftRobe = robeRoot.getChild("left_robe");
        faceRoot = createFaceModel();
        leftSocket = faceRoot.getChild("left_socket");
        rightSocket = faceRoot.getChild("right_socket");
        leftEye = faceRoot.getChild("left_eye");
        rightEye = faceRoot.getChild("right_eye");
        leftIris = faceRoot.getChild("left_iris");
        rightIris = faceRoot.getChild("right_iris");
        leftPupil = faceRoot.getChild("left_pupil");
        rightPupil = faceRoot.getChild("right_pupil");
        leftGlint = faceRoot.getChild("left_glint");
        rightGlint = faceRoot.getChild("right_glint");
        leftUpperLid = faceRoot.getChild("left_upper_lid");
        rightUpperLid = faceRoot.getChild("right_upper_lid");
        leftLowerLid = faceRoot.getChild("left_lower_lid");
        rightLowerLid = faceRoot.getChild("right_lower_lid");
        leftBrow = faceRoot.getChild("left_brow");
        rightBrow = faceRoot.getChild("right_brow");
        mouthRoot = createMouthModel();
        mouthCavity = mouthRoot.getChild("cavity");
        upperLip = mouthRoot.getChild("upper_lip");
        upperTeeth = mouthRoot.getChild("upper_teeth");
        tongue = mouthRoot.getChild("tongue");
        lowerJaw = mouthRoot.getChild("lower_jaw");
    }

    @Override
    public void submit(PoseStack matrices, SubmitNodeCollector commandQueue, int light, VillagerRenderState renderState, float limbPhase, float limbAmplitude) {
        Villager villager = ((VillagerRenderStateAccess)renderState).peltevan$getVillager();
        // With no villager or an invisible one, the layer adds nothing and the parent model is
        // drawn as usual.
        if (villager == null || renderState.isInvisible) return;
        // Same key derivation as the publisher side: both UUID halves folded together.
        long entityKey = villager.getUUID().getMostSignificantBits() ^ villager.getUUID().getLeastSignificantBits();
        VillagerRigStateStore.RigState rigState = VillagerRigStateStore.get(entityKey);
        // A villager whose state has not been published yet gets no robe or face.
        if (rigState == null) return;
        // A white-flash amount of 0 leaves only the hurt tint that the render state already
        // carries.
        int overlay = LivingEntityRenderer.getOverlayCoords(renderState, 0.0F);
        renderRobe(matrices, commandQueue, light, overlay, villager, rigState);
        renderFace(matrices, commandQueue, light, overlay, rigState);
    }

    private void renderRobe(PoseStack matrices, SubmitNodeCollector commandQueue, int light, int overlay, Villager villager, VillagerRigStateStore.RigState state) {
        // The root rotation carries both robe halves with it. Each half then swings about its own
        // pivot, which sits 12 units down and 2 units to either side.
        setRotation(robeRoot, state.bodyPitch, state.bodyYaw, state.bodyRoll);
        setRotation(rightRobe, state.rightRobePitch, 0.0F, state.rightRobeRoll);
        setRotation(leftRobe, state.leftRobePitch, 0.0F, state.leftRobeRoll);
        // One copy serves every texture pass below, as they all draw this villager's pose.
        ModelPart robe = posedCopy(robeRoot, createRobeModel());
        matrices.pushPose();
        // The robe follows only the parent's root transform, not the head.
        getParentModel().root().translateAndRotate(matrices);
        // The layers go in a fixed order: base skin, type, profession, then level. Each is a
        // cutout pass over the same geometry, so later textures cover earlier ones wherever they
        // are opaque.
        renderRobeTexture(robe, VILLAGER_TEXTURE, matrices, commandQueue, light, overlay);
        VillagerData data = villager.getVillagerData();
        // The registered name has the form namespace:path. A type named minecraft:plains, for
        // example, gives minecraft:textures/entity/villager/type/plains.png.
        Identifier typeId = Identifier.parse(data.type().getRegisteredName());
        renderRobeTexture(robe, Identifier.fromNamespaceAndPath(typeId.getNamespace(), "textures/entity/villager/type/" + typeId.getPath() + ".png"), matrices, commandQueue, light, overlay);
        Holder<VillagerProfession> profession = data.profession();
        // Babies and villagers without a profession get only the base and type layers.
        if (!profession.is(VillagerProfession.NONE) && !villager.isBaby()) {
            Identifier professionId = Identifier.parse(profession.getRegisteredName());
            renderRobeTexture(robe, Identifier.fromNamespaceAndPath(professionId.getNamespace(), "textures/entity/villager/profession/" + professionId.getPath() + ".png"), matrices, commandQueue, light, overlay);
            if (!profession.is(VillagerProfession.NITWIT)) {
                // Out-of-range levels are clamped before indexing. A level of 0 becomes 1 and
                // picks "stone"; a level of 7 becomes 5 and picks "diamond".
                int level = Math.max(1, Math.min(5, data.level()));
                renderRobeTexture(robe, Identifier.withDefaultNamespace("textures/entity/villager/profession_level/" + LEVEL_TEXTURES[level] + ".png"), matrices, commandQueue, light, overlay);
            }
        }
        matrices.popPose();
    }

    private void renderRobeTexture(ModelPart robe, Identifier texture, PoseStack matrices, SubmitNodeCollector commandQueue, int light, int overlay) {
        commandQueue.submitModelPart(robe, matrices, RenderTypes.entityCutout(texture), light, overlay, null);
    }

    private void renderFace(PoseStack matrices, SubmitNodeCollector commandQueue, int light, int overlay, VillagerRigStateStore.RigState state) {
        // The clamp keeps the eye slightly open at worst. Socket and eye heights scale directly by
        // the result.
        float eyeOpen = Math.max(0.035F, Math.min(1.65F, state.eyeOpen));
        // The iris height follows how open the eye is, up to fully open, times pupilScale, with a
        // floor of 0.06. With eyeOpen 0.74 and pupilScale 1 this gives 0.74; with eyeOpen 1.4 it
        // caps at 1.0.
        float visibleIris = Math.max(0.06F, Math.min(1.0F, eyeOpen) * state.pupilScale);
        // Both centres sit on the eye pivots at x = ±2 and shift by the same pupil offset, so both
        // eyes look the same way.
        float leftCenterX = -2.0F + state.pupilX;
        float rightCenterX = 2.0F + state.pupilX;
        float centerY = -3.5F + state.pupilY;
        leftSocket.yScale = eyeOpen;
        rightSocket.yScale = eyeOpen;
        leftEye.yScale = eyeOpen;
        rightEye.yScale = eyeOpen;
        // Iris, pupil and glint widths scale by pupilScale and their heights by visibleIris. This
        // happens about each plate's centre, since addPlate centres every box on its pivot.
        positionEyeDetail(leftIris, leftCenterX, centerY, state.pupilScale, visibleIris);
        positionEyeDetail(rightIris, rightCenterX, centerY, state.pupilScale, visibleIris);
        positionEyeDetail(leftPupil, leftCenterX, centerY, state.pupilScale, visibleIris);
        positionEyeDetail(rightPupil, rightCenterX, centerY, state.pupilScale, visibleIris);
        // The glint sits up and to the left of the eye centre, in proportion to the iris size.
        // With no pupil offset and both scales at 1, it lands on its defined pivot of x = -2.18
        // (or 1.82) and y = -3.67.
        positionEyeDetail(leftGlint, leftCenterX - 0.18F * state.pupilScale, centerY - 0.17F * visibleIris, state.pupilScale, visibleIris);
        positionEyeDetail(rightGlint, rightCenterX - 0.18F * state.pupilScale, centerY - 0.17F * visibleIris, state.pupilScale, visibleIris);
        // The lids sit symmetrically about the eye centre at y = -3.5. At eyeOpen 1 the offset is
        // 0.61, which puts them at their defined pivots of -4.11 and -2.89. At the default of 0.74
        // they land at about -3.95 and -3.05.
        float lidOffset = 0.61F * eyeOpen;
        leftUpperLid.y = -3.5F - lidOffset;
        rightUpperLid.y = -3.5F - lidOffset;
        leftLowerLid.y = -3.5F + lidOffset;
        rightLowerLid.y = -3.5F + lidOffset;
        // Model-space y grows downward, so a positive browLift raises the brows. The brow tilt is
        // applied mirrored between the two sides.
        leftBrow.y = -4.72F - state.browLift;
        rightBrow.y = -4.72F - state.browLift;
        leftBrow.zRot = -state.browTilt;
        rightBrow.zRot = state.browTilt;
        // The mouth opening is clamped to 0..1 and the width to 0.82..1.12. The width scales each
        // mouth part across.
        float mouthOpen = Math.max(0.0F, Math.min(1.0F, state.mouthOpen));
        float mouthWidth = Math.max(0.82F, Math.min(1.12F, state.mouthWidth));
        mouthCavity.xScale = mouthWidth;
        // When closed, the cavity shrinks to a thin slit 0.045 high. It grows to full height as
        // the mouth opens and drops slightly with it.
        mouthCavity.yScale = 0.045F + mouthOpen * 0.955F;
        mouthCavity.y = -1.31F + mouthOpen * 0.035F;
        upperLip.xScale = mouthWidth;
        upperTeeth.xScale = mouthWidth;
        // The teeth appear once the opening passes 0.18 and reach full height at about 0.56. At
        // 0.3, for example, their height scale is 0.54. The tongue appears once the opening passes
        // 0.34.
        upperTeeth.visible = mouthOpen > 0.18F;
        upperTeeth.yScale = Math.max(0.2F, Math.min(1.0F, mouthOpen * 1.8F));
        tongue.xScale = mouthWidth;
        tongue.visible = mouthOpen > 0.34F;
        tongue.y = -1.05F + mouthOpen * 0.06F;
        lowerJaw.xScale = mouthWidth;
        lowerJaw.y = -0.97F + mouthOpen * 0.15F;
        // The jaw both lowers with the opening and pitches at 0.45 times jawPitch, with the sign
        // flipped.
        lowerJaw.xRot = -state.jawPitch * 0.45F;
        matrices.pushPose();
        getParentModel().root().translateAndRotate(matrices);
        // The face goes through the root and then the head transform, so it turns with the head.
        getParentModel().getHead().translateAndRotate(matrices);
        // The face and mouth are separate trees, each copied fresh, and both are drawn with the
        // detail texture.
        commandQueue.submitModelPart(posedCopy(faceRoot, createFaceModel()), matrices, RenderTypes.entityCutout(DETAIL_TEXTURE), light, overlay, null);
        commandQueue.submitModelPart(posedCopy(mouthRoot, createMouthModel()), matrices, RenderTypes.entityCutout(DETAIL_TEXTURE), light, overlay, null);
        matrices.popPose();
    }

    /**
     * A submitted part tree is drawn only once every villager in the frame has been submitted, so
     * the shared tree, posed again for each villager, would show the last one's pose on all of
     * them. Each submit gets a tree of its own, baked from the same definition and posed like it.
     */
    static ModelPart posedCopy(ModelPart posed, ModelPart baked) {
        // Parts are matched by their position in getAllParts. So baked must come from the same
        // create method as posed, or the poses land on the wrong parts or indexing runs past the
        // end of the shorter list.
        List<ModelPart> from = posed.getAllParts();
        List<ModelPart> to = baked.getAllParts();
        for (int index = 0; index < from.size(); index++) {
            to.get(index).copyFrom(from.get(index));
            // Visibility is set explicitly here alongside the copied pose; the teeth and tongue
            // rely on it to appear and disappear.
            to.get(index).visible = from.get(index).visible;
        }
        return baked;
    }

    /**
     * Moves a plate's pivot, which is also its centre, and sets its scales. This overwrites
     * whatever position and scale the plate had before.
     */
    private static void positionEyeDetail(ModelPart part, float pivotX, float pivotY, float xScale, float yScale) {
        part.x = pivotX;
        part.y = pivotY;
        part.xScale = xScale;
        part.yScale = yScale;
    }

    /**
     * Builds three parts in a 64x64 texture space: an upper robe and two lower halves. All three
     * are inflated by 0.5 so they sit over the body, and the left half uses a mirrored texture.
     * The upper part has no field because it moves only with the root.
     */
    private static ModelPart createRobeModel() {
        MeshDefinition data = new MeshDefinition();
        PartDefinition root = data.getRoot();
        root.addOrReplaceChild("robe_upper", CubeListBuilder.create()
                .texOffs(0, 38).addBox(-4.0F, 0.0F, -3.0F, 8.0F, 12.0F, 6.0F, new CubeDeformation(0.5F)), PartPose.ZERO);
        root.addOrReplaceChild("right_robe", CubeListBuilder.create()
                .texOffs(0, 50).addBox(-2.0F, 0.0F, -3.0F, 4.0F, 8.0F, 6.0F, new CubeDeformation(0.5F)),
                PartPose.offset(-2.0F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_robe", CubeListBuilder.create()
                .texOffs(4, 50).mirror().addBox(-2.0F, 0.0F, -3.0F, 4.0F, 8.0F, 6.0F, new CubeDeformation(0.5F)),
                PartPose.offset(2.0F, 12.0F, 0.0F));
        return LayerDefinition.create(data, 64, 64).bakeRoot();
    }

    /**
     * Each pair of plates sits slightly further forward in z than the pair before it, from the
     * masks at -4.035 out to the brows at -4.165, so later plates draw in front of earlier ones.
     * The masks have no fields and keep their defined pose.
     */
    private static ModelPart createFaceModel() {
        MeshDefinition data = new MeshDefinition();
        PartDefinition root = data.getRoot();
        addPlate(root, "left_mask", -2.0F, -3.6F, -4.035F, 3.25F, 2.55F, 0, 0);
        addPlate(root, "right_mask", 2.0F, -3.6F, -4.035F, 3.25F, 2.55F, 0, 0);
        addPlate(root, "left_socket", -2.0F, -3.5F, -4.060F, 2.92F, 1.38F, 8, 0);
        addPlate(root, "right_socket", 2.0F, -3.5F, -4.060F, 2.92F, 1.38F, 8, 0);
        addPlate(root, "left_eye", -2.0F, -3.5F, -4.080F, 2.58F, 1.10F, 16, 0);
        addPlate(root, "right_eye", 2.0F, -3.5F, -4.080F, 2.58F, 1.10F, 16, 0);
        addPlate(root, "left_iris", -2.0F, -3.5F, -4.100F, 1.04F, 1.02F, 24, 0);
        addPlate(root, "right_iris", 2.0F, -3.5F, -4.100F, 1.04F, 1.02F, 24, 0);
        addPlate(root, "left_pupil", -2.0F, -3.5F, -4.120F, 0.48F, 0.76F, 28, 0);
        addPlate(root, "right_pupil", 2.0F, -3.5F, -4.120F, 0.48F, 0.76F, 28, 0);
        addPlate(root, "left_glint", -2.18F, -3.67F, -4.140F, 0.20F, 0.22F, 32, 0);
        addPlate(root, "right_glint", 1.82F, -3.67F, -4.140F, 0.20F, 0.22F, 32, 0);
        addPlate(root, "left_upper_lid", -2.0F, -4.11F, -4.150F, 2.82F, 0.17F, 0, 8);
        addPlate(root, "right_upper_lid", 2.0F, -4.11F, -4.150F, 2.82F, 0.17F, 0, 8);
        addPlate(root, "left_lower_lid", -2.0F, -2.89F, -4.150F, 2.82F, 0.15F, 8, 8);
        addPlate(root, "right_lower_lid", 2.0F, -2.89F, -4.150F, 2.82F, 0.15F, 8, 8);
        addPlate(root, "left_brow", -2.0F, -4.72F, -4.165F, 2.82F, 0.38F, 16, 8);
        addPlate(root, "right_brow", 2.0F, -4.72F, -4.165F, 2.82F, 0.38F, 16, 8);
        return LayerDefinition.create(data, 64, 32).bakeRoot();
    }

    /**
     * Builds the mouth layers in front of the face plates, from the cavity at z -4.575 out to the
     * tongue at -4.624. The lower jaw is built directly with a slightly deeper box instead of
     * through addPlate.
     */
    private static ModelPart createMouthModel() {
        MeshDefinition data = new MeshDefinition();
        PartDefinition root = data.getRoot();
        addPlate(root, "cavity", 0.0F, -1.31F, -4.575F, 3.72F, 0.90F, 24, 8);
        addPlate(root, "upper_lip", 0.0F, -1.68F, -4.602F, 4.02F, 0.16F, 28, 8);
        addPlate(root, "upper_teeth", 0.0F, -1.54F, -4.622F, 2.32F, 0.21F, 32, 8);
        addPlate(root, "tongue", 0.0F, -1.05F, -4.624F, 1.72F, 0.19F, 36, 8);
        root.addOrReplaceChild("lower_jaw", CubeListBuilder.create()
                .texOffs(28, 8).addBox(-1.86F, -0.10F, -0.025F, 3.72F, 0.20F, 0.05F), PartPose.offset(0.0F, -0.97F, -4.620F));
        return LayerDefinition.create(data, 64, 32).bakeRoot();
    }

    /**
     * Creates a box 0.03 deep centred on its pivot in x and y. Scaling a plate therefore shrinks
     * or grows it about its own centre.
     */
    private static void addPlate(PartDefinition root, String name, float pivotX, float pivotY, float pivotZ, float width, float height, int textureU, int textureV) {
        root.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(textureU, textureV)
                .addBox(-width * 0.5F, -height * 0.5F, -0.015F, width, height, 0.03F, CubeDeformation.NONE), PartPose.offset(pivotX, pivotY, pivotZ));
    }

    /**
     * All three angles are overwritten, so any earlier rotation on the part is discarded.
     */
    private static void setRotation(ModelPart part, float pitch, float yaw, float roll) {
        part.xRot = pitch;
        part.yRot = yaw;
        part.zRot = roll;
    }
}
