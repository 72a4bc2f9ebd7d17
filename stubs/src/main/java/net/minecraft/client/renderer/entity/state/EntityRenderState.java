/* Stand-in for Minecraft 26.2's EntityRenderState (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public boolean isInvisible;
    public int lightCoords = 15728880;
}
