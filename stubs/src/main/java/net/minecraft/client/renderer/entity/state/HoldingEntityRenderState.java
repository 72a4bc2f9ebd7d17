/* Stand-in for Minecraft 26.2's HoldingEntityRenderState (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.renderer.entity.state;

public class HoldingEntityRenderState extends LivingEntityRenderState {
}
