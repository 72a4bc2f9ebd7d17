/* Stand-in for Minecraft 26.2's CameraRenderState (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    /** The camera's rotation; billboards multiply by it to face the viewer. */
    public final Quaternionf orientation = new Quaternionf();
}
