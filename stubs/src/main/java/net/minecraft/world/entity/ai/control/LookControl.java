/* Stand-in for Minecraft 26.2's LookControl (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head toward the entity it was told to look at. */
public class LookControl {
    private final Mob mob;
    private Entity lookAt;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        lookAt = entity;
    }


    public void tick() {
        if (lookAt != null) {
            mob.yHeadRot = (float) Math.toDegrees(Math.atan2(-(lookAt.getX() - mob.getX()), lookAt.getZ() - mob.getZ()));
        }
    }
}
