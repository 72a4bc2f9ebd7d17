/*
 * Layers a procedural pose on top of the villager model's own animation each time setupAnim runs.
 * At the end of setupAnim, the render state and the villager's movement and status flags become a
 * MotionInput. The shared animator turns that input into a pose, whose rotations are added to the
 * head, body, arms, legs and nose, published to the rig store, and recorded. At the start of the
 * next setupAnim the recorded rotations are subtracted and part visibility is restored, so the two
 * injections work as a pair around every call.
 */
package dev.peltevan.fabric.mixin;

import dev.peltevan.animation.api.MotionInput;
import dev.peltevan.animation.api.VillagerPose;
import dev.peltevan.animation.math.AnimationMath;
import dev.peltevan.fabric.PelteVanFabricClient;
import dev.peltevan.fabric.interaction.VillagerInteractionTracker;
import dev.peltevan.fabric.interaction.VillagerSpeechTracker;
import dev.peltevan.fabric.render.VillagerPhysicalTradeStateStore;
import dev.peltevan.fabric.render.VillagerRenderStateAccess;
import dev.peltevan.fabric.render.VillagerRigStateStore;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VillagerModel.class)
public abstract class VillagerResemblingModelMixin {
    /**
     * One scratch pose per render thread, handed to the animator for every villager evaluated on
     * that thread, so its contents are overwritten on each evaluation.
     */
    @Unique
    private static final ThreadLocal<VillagerPose> BVA$POSE = ThreadLocal.withInitial(VillagerPose::new);

    /**
     * Rotations last added to this model's parts; null until a pose has been applied once.
     */
    @Unique private VillagerPose peltevan$previousPose;
    @Shadow @Final private ModelPart head;
    @Shadow @Final private ModelPart rightLeg;
    @Shadow @Final private ModelPart leftLeg;

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/VillagerRenderState;)V", at = @At("HEAD"))
    private void peltevan$removePreviousPose(VillagerRenderState renderState, CallbackInfo callbackInfo) {
        ModelPart root = ((VillagerModel) (Object) this).root();
        ModelPart nose = head.hasChild("nose") ? head.getChild("nose") : null;
        ModelPart body = root.getChild("body");
        // Visibility changed by the previous TAIL is restored before the early return, so arms and
        // jacket reappear even when no pose was recorded.
        root.getChild("arms").visible = true;
        if (body.hasChild("jacket")) {
            body.getChild("jacket").visible = true;
        }
        if (nose != null) {
            nose.visible = true;
        }
        VillagerPose previous = peltevan$previousPose;
        if (previous == null) {
            return;
        }
        ModelPart arms = root.getChild("arms");
        // Subtracting the recorded offsets first keeps them from piling up frame after frame on
        // any rotation that setupAnim does not reassign itself.
        peltevan$apply(head, -previous.headPitch, -previous.headYaw, -previous.headRoll);
        peltevan$apply(body, -previous.bodyPitch, -previous.bodyYaw, -previous.bodyRoll);
        peltevan$apply(arms, -previous.armsPitch, -previous.armsYaw, -previous.armsRoll);
        peltevan$apply(rightLeg, -previous.rightLegPitch, -previous.rightLegYaw, -previous.rightLegRoll);
        peltevan$apply(leftLeg, -previous.leftLegPitch, -previous.leftLegYaw, -previous.leftLegRoll);
        if (nose != null) {
            peltevan$apply(nose, -previous.nosePitch, -previous.noseYaw, -previous.noseRoll);
        }
        previous.reset();
    }

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/VillagerRenderState;)V", at = @At("TAIL"))
    private void peltevan$applyVillagerPose(VillagerRenderState renderState, CallbackInfo callbackInfo) {
        Villager villager = ((VillagerRenderStateAccess) renderState).peltevan$getVillager();
        // With no villager attached, the model keeps only its own animation and nothing new is
        // recorded for the next HEAD to undo.
        if (villager == null) {
            return;
        }
        float ageTicks = renderState.ageInTicks;
        float limbPhase = renderState.walkAnimationPos;
        float limbAmplitude = renderState.walkAnimationSpeed;
        float headYawDegrees = renderState.yRot;
        float headPitchDegrees = renderState.xRot;
        Vec3 velocity = villager.getDeltaMovement();
        // Horizontal plane only: a velocity of (0.3, -0.08, 0.4) gives sqrt(0.09 + 0.16) = 0.5,
        // while the vertical part is passed on its own.
        float horizontalSpeed = (float) Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        long entityKey = villager.getUUID().getMostSignificantBits() ^ villager.getUUID().getLeastSignificantBits();
        // Head yaw and pitch arrive in degrees and are converted to radians; the last flag marks
        // the villager as engaged while trading, being interacted with or speaking.
        MotionInput input = new MotionInput(
            entityKey,
            ageTicks,
            limbPhase,
            limbAmplitude,
            AnimationMath.radians(headYawDegrees),
            AnimationMath.radians(headPitchDegrees),
            horizontalSpeed,
            (float) velocity.y,
            villager.isBaby(),
            villager.isSleeping(),
            villager.isPassenger(),
            villager.onGround(),
            villager.isInWater(),
            villager.hurtTime > 0,
            villager.isTrading() || VillagerInteractionTracker.isInteracting(villager) || VillagerSpeechTracker.isSpeaking(villager)
        );

        VillagerPose pose = PelteVanFabricClient.VILLAGER_ANIMATOR.evaluate(input, BVA$POSE.get());
        ModelPart root = ((VillagerModel) (Object) this).root();
        ModelPart body = root.getChild("body");
        ModelPart arms = root.getChild("arms");
        ModelPart nose = head.hasChild("nose") ? head.getChild("nose") : null;

        peltevan$apply(head, pose.headPitch, pose.headYaw, pose.headRoll);
        peltevan$apply(body, pose.bodyPitch, pose.bodyYaw, pose.bodyRoll);
        peltevan$apply(arms, pose.armsPitch, pose.armsYaw, pose.armsRoll);
        peltevan$apply(rightLeg, pose.rightLegPitch, pose.rightLegYaw, pose.rightLegRoll);
        peltevan$apply(leftLeg, pose.leftLegPitch, pose.leftLegYaw, pose.leftLegRoll);
        if (nose != null) {
            peltevan$apply(nose, pose.nosePitch, pose.noseYaw, pose.noseRoll);
        }
        VillagerRigStateStore.publish(entityKey, pose);
        // Arms are hidden while a physical trade is active for this villager; the time argument is
        // the render age minus the entity's whole tick count.
        arms.visible = !VillagerPhysicalTradeStateStore.isActive(villager, ageTicks - villager.tickCount);
        if (body.hasChild("jacket")) {
            body.getChild("jacket").visible = false;
        }
        if (nose != null) {
            nose.visible = true;
        }

        // Remember the applied offsets so the next setupAnim can undo them first
        if (peltevan$previousPose == null) {
            peltevan$previousPose = new VillagerPose();
        }
        // The pose is copied rather than referenced, because the scratch pose is overwritten by
        // the next evaluation on this thread.
        peltevan$previousPose.copyFrom(pose);
    }

    @Unique
    private static void peltevan$apply(ModelPart part, float pitch, float yaw, float roll) {
        part.xRot += pitch;
        part.yRot += yaw;
        part.zRot += roll;
    }
}
