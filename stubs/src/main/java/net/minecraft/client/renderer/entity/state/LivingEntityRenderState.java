/* Stand-in for Minecraft 26.2's LivingEntityRenderState (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public boolean isBaby;
    public boolean hasRedOverlay;
}
