/*
 * Draws a second pair of three-segment villager arms (upper arm, forearm, hand) with the trade
 * product held in the right hand and one to three payment items in the left. On each submit call
 * the villager is read from the render state and the trade store is sampled. If that gives a
 * snapshot, the body rotation from the rig store is copied onto the arm root and the pose
 * rotations are written into the cached parts. The arms and props are then submitted under the
 * parent model's root transform. The cached ModelPart fields are shared mutable state rewritten on
 * every call, so the pose must be applied before both the arm submit and rotateToHand, which read
 * those same parts.
 */
package dev.peltevan.fabric.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.peltevan.animation.villager.VillagerPhysicalTradeAnimator;

import net.minecraft.client.Minecraft;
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
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class VillagerPhysicalTradeFeatureRenderer extends RenderLayer<VillagerRenderState, VillagerModel> {
	private static final Identifier VILLAGER_TEXTURE = Identifier.withDefaultNamespace("textures/entity/villager/villager.png");
	private static final float PRODUCT_SCALE = 0.43F;
	private static final float EMERALD_SCALE = 0.38F;

	/**
	 * Baked root of createTradeArmModel. The six fields below are looked up by child name in the
	 * constructor, so renaming a part there breaks construction.
	 */
	private final ModelPart tradeRoot;
	private final ModelPart rightUpperArm;
	private final ModelPart rightForearm;
	private final ModelPart rightHand;
	private final ModelPart leftUpperArm;
	private final ModelPart leftForearm;
	private final ModelPart leftHand;

	public VillagerPhysicalTradeFeatureRenderer(RenderLayerParent<VillagerRenderState, VillagerModel> context) {
		super(context);
		this.tradeRoot = createTradeArmModel();
		this.rightUpperArm = this.tradeRoot.getChild("right_upper_arm");
		this.rightForearm = this.rightUpperArm.getChild("right_forearm");
		this.rightHand = this.rightForearm.getChild("right_hand");
		this.leftUpperArm = this.tradeRoot.getChild("left_upper_arm");
		this.leftForearm = this.leftUpperArm.getChild("left_forearm");
		this.leftHand = this.leftForearm.getChild("left_hand");
	}

	@Override
	public void submit(
			PoseStack matrices,
			SubmitNodeCollector commandQueue,
			int light,
			VillagerRenderState renderState,
			float limbPhase,
			float limbAmplitude
	) {
		Villager villager = ((VillagerRenderStateAccess) renderState).peltevan$getVillager();
		if (villager == null) {
			return;
		}

		// Fraction of the current tick, clamped to 0..1. For example, ageInTicks 120.4 with
		// tickCount 120 gives 0.4, and a render state older than the entity's tick count gives 0.
		float tickDelta = Math.max(0.0F, Math.min(1.0F, renderState.ageInTicks - villager.tickCount));
		// A null snapshot means there is no purchase or offer to show, so nothing is drawn.
		VillagerPhysicalTradeStateStore.Snapshot snapshot = VillagerPhysicalTradeStateStore.sample(villager, tickDelta);
		if (snapshot == null) {
			return;
		}

		VillagerPhysicalTradeAnimator.TradePose pose = snapshot.pose();
		VillagerRigStateStore.RigState rig = VillagerRigStateStore.get(RareVillagerOfferRenderer.entityKey(villager));
		// With no rig entry the arm root falls back to zero rotation on all three axes.
		this.tradeRoot.xRot = rig == null ? 0.0F : rig.bodyPitch;
		this.tradeRoot.yRot = rig == null ? 0.0F : rig.bodyYaw;
		this.tradeRoot.zRot = rig == null ? 0.0F : rig.bodyRoll;
		applyPose(pose);

		int overlay = LivingEntityRenderer.getOverlayCoords(renderState, 0.0F);
		matrices.pushPose();
		// Aligns the added arms with the parent model's root, so they follow the villager's
		// overall transform.
		this.getParentModel().root().translateAndRotate(matrices);
		renderArmLayers(matrices, commandQueue, light, overlay);
		renderProps(villager, snapshot, matrices, commandQueue, light, overlay);
		matrices.popPose();
	}

	private void applyPose(VillagerPhysicalTradeAnimator.TradePose pose) {
		setRotation(this.rightUpperArm, pose.rightUpperArmPitch, pose.rightUpperArmYaw, pose.rightUpperArmRoll);
		setRotation(this.leftUpperArm, pose.leftUpperArmPitch, pose.leftUpperArmYaw, pose.leftUpperArmRoll);
		// Forearms never roll, and the hands get a fixed small roll of opposite sign on each side,
		// in radians, mirroring each other.
		setRotation(this.rightForearm, pose.rightForearmPitch, pose.rightForearmYaw, 0.0F);
		setRotation(this.leftForearm, pose.leftForearmPitch, pose.leftForearmYaw, 0.0F);
		setRotation(this.rightHand, pose.rightHandPitch, 0.0F, -0.08F);
		setRotation(this.leftHand, pose.leftHandPitch, 0.0F, 0.08F);
	}

	private void renderArmLayers(PoseStack matrices, SubmitNodeCollector commandQueue, int light, int overlay) {
		renderArmTexture(VILLAGER_TEXTURE, matrices, commandQueue, light, overlay);
	}

	private void renderArmTexture(Identifier texture, PoseStack matrices, SubmitNodeCollector commandQueue, int light, int overlay) {
		// A new arm model is baked on every call and passed to posedCopy together with tradeRoot.
		// The part that is submitted is whatever posedCopy returns, not tradeRoot itself.
		commandQueue.submitModelPart(VillagerRigFeatureRenderer.posedCopy(this.tradeRoot, createTradeArmModel()), matrices, RenderTypes.entityCutout(texture), light, overlay, null);
	}

	private void renderProps(
			Villager villager,
			VillagerPhysicalTradeStateStore.Snapshot snapshot,
			PoseStack matrices,
			SubmitNodeCollector commandQueue,
			int light,
			int overlay
	) {
		VillagerPhysicalTradeAnimator.TradePose pose = snapshot.pose();
		// Scales at or below 0.01 are treated as hidden, which skips work for items that are
		// shrinking away.
		if (pose.itemVisible && pose.itemScale > 0.01F) {
			matrices.pushPose();
			// After this the offsets below are in the right hand's local space, so the item
			// follows every arm segment.
			rotateToHand(matrices, this.rightUpperArm, this.rightForearm, this.rightHand);
			// Larger itemLift and itemForward move the item further along negative Y and Z from
			// the base offset.
			matrices.translate(0.110, -0.080 - pose.itemLift, -0.220 - pose.itemForward);
			matrices.mulPose(Axis.XP.rotationDegrees(-72.0F));
			matrices.mulPose(Axis.YP.rotation(pose.itemSpin));
			matrices.mulPose(Axis.ZP.rotationDegrees(8.0F));
			// PRODUCT_SCALE is the full size and itemScale multiplies it. For example, an
			// itemScale of 0.5 gives 0.215.
			float scale = PRODUCT_SCALE * pose.itemScale;
			matrices.scale(scale, scale, scale);
			renderItem(villager, snapshot.item(), matrices, commandQueue, light, overlay);
			matrices.popPose();
		}

		if (pose.emeraldVisible && pose.emeraldScale > 0.01F) {
			// Clamped to 1..3, so a count of zero or a negative count still shows one item, and
			// anything over three shows three.
			int count = Math.max(1, Math.min(3, pose.emeraldCount));
			for (int index = 0; index < count; index++) {
				matrices.pushPose();
				rotateToHand(matrices, this.leftUpperArm, this.leftForearm, this.leftHand);
				// Spreads the items symmetrically about zero. With count 3, indexes 0, 1 and 2
				// give -0.115, 0 and 0.115; with count 2 they give -0.0575 and 0.0575; with count
				// 1 the offset is 0.
				float spread = (index - (count - 1) * 0.5F) * 0.115F;
				// Each later item sits another 0.018 lower and 0.025 further back, so the stack
				// fans out.
				matrices.translate(-0.100 + spread, -0.090 - pose.emeraldLift - index * 0.018F, -0.270 - index * 0.025F);
				matrices.mulPose(Axis.XP.rotationDegrees(-74.0F));
				// Spins at 0.045 rad per tick with a phase offset of 0.58 rad per index. It uses
				// tickCount without tickDelta, so it advances once per tick.
				matrices.mulPose(Axis.YP.rotation(villager.tickCount * 0.045F + index * 0.58F));
				matrices.mulPose(Axis.ZP.rotationDegrees(-12.0F));
				float scale = EMERALD_SCALE * pose.emeraldScale;
				matrices.scale(scale, scale, scale);
				renderItem(villager, snapshot.payment(), matrices, commandQueue, light, overlay);
				matrices.popPose();
			}
		}
	}

	/**
	 * Builds a fresh ItemStackRenderState for each item and resolves it in the FIXED display
	 * context for this villager before submitting it.
	 */
	private static void renderItem(
			Villager villager,
			ItemStack stack,
			PoseStack matrices,
			SubmitNodeCollector commandQueue,
			int light,
			int overlay
	) {
		Minecraft client = Minecraft.getInstance();
		ItemStackRenderState itemState = new ItemStackRenderState();
		client.getItemModelResolver().updateForLiving(itemState, stack, ItemDisplayContext.FIXED, villager);
		itemState.submit(matrices, commandQueue, light, overlay, 0);
	}

	/**
	 * Applies the root, upper arm, forearm and hand transforms in parent-to-child order, matching
	 * the part hierarchy.
	 */
	private void rotateToHand(PoseStack matrices, ModelPart upperArm, ModelPart forearm, ModelPart hand) {
		this.tradeRoot.translateAndRotate(matrices);
		upperArm.translateAndRotate(matrices);
		forearm.translateAndRotate(matrices);
		hand.translateAndRotate(matrices);
	}

	/**
	 * All segments sample the same 44,22 region of a 64x64 texture, and the left side uses
	 * mirrored UVs. Each child is offset down from its parent's pivot: forearm 4.15 below the
	 * upper arm and hand 3.55 below the forearm. The sides sit at x -4.6 and +4.6. Inflation
	 * shrinks from 0.06 to 0.035 toward the hand.
	 */
	private static ModelPart createTradeArmModel() {
		MeshDefinition data = new MeshDefinition();
		PartDefinition root = data.getRoot();
		PartDefinition rightUpper = root.addOrReplaceChild("right_upper_arm", CubeListBuilder.create()
						.texOffs(44, 22)
						.addBox(-1.9F, -0.7F, -1.9F, 3.8F, 4.9F, 3.8F, new CubeDeformation(0.06F)),
				PartPose.offset(-4.6F, 3.0F, -0.35F));
		PartDefinition rightForearm = rightUpper.addOrReplaceChild("right_forearm", CubeListBuilder.create()
						.texOffs(44, 22)
						.addBox(-1.8F, -0.25F, -1.8F, 3.6F, 3.9F, 3.6F, new CubeDeformation(0.05F)),
				PartPose.offset(0.0F, 4.15F, 0.0F));
		rightForearm.addOrReplaceChild("right_hand", CubeListBuilder.create()
						.texOffs(44, 22)
						.addBox(-1.65F, -0.15F, -1.65F, 3.3F, 2.0F, 3.3F, new CubeDeformation(0.035F)),
				PartPose.offset(0.0F, 3.55F, 0.0F));

		PartDefinition leftUpper = root.addOrReplaceChild("left_upper_arm", CubeListBuilder.create()
						.texOffs(44, 22)
						.mirror()
						.addBox(-1.9F, -0.7F, -1.9F, 3.8F, 4.9F, 3.8F, new CubeDeformation(0.06F)),
				PartPose.offset(4.6F, 3.0F, -0.35F));
		PartDefinition leftForearm = leftUpper.addOrReplaceChild("left_forearm", CubeListBuilder.create()
						.texOffs(44, 22)
						.mirror()
						.addBox(-1.8F, -0.25F, -1.8F, 3.6F, 3.9F, 3.6F, new CubeDeformation(0.05F)),
				PartPose.offset(0.0F, 4.15F, 0.0F));
		leftForearm.addOrReplaceChild("left_hand", CubeListBuilder.create()
						.texOffs(44, 22)
						.mirror()
						.addBox(-1.65F, -0.15F, -1.65F, 3.3F, 2.0F, 3.3F, new CubeDeformation(0.035F)),
				PartPose.offset(0.0F, 3.55F, 0.0F));
		return LayerDefinition.create(data, 64, 64).bakeRoot();
	}

	/**
	 * Values are ModelPart rotations in radians and overwrite any earlier rotation on the part.
	 */
	private static void setRotation(ModelPart part, float pitch, float yaw, float roll) {
		part.xRot = pitch;
		part.yRot = yaw;
		part.zRot = roll;
	}
}
