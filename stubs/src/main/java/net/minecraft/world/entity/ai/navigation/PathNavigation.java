/* Stand-in for Minecraft 26.2's PathNavigation (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Walks the mob in a straight line toward its target, a little each tick. */
public class PathNavigation {
    private static final double BLOCKS_PER_TICK_AT_SPEED_ONE = 0.25;
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        target = null;
        mob.setDeltaMovement(Vec3.ZERO);
    }

    public Vec3 getTarget() {
        return target;
    }

    public void tick() {
        if (target == null) {
            return;
        }
        Vec3 toTarget = target.subtract(mob.position());
        double step = speed * BLOCKS_PER_TICK_AT_SPEED_ONE;
        if (toTarget.length() <= step) {
            mob.setPos(target.x, target.y, target.z);
            stop();
            return;
        }
        Vec3 motion = toTarget.normalize().scale(step);
        mob.setDeltaMovement(motion);
        mob.setPos(mob.getX() + motion.x, mob.getY() + motion.y, mob.getZ() + motion.z);
        mob.setYRot((float) Math.toDegrees(Math.atan2(-motion.x, motion.z)));
        mob.yBodyRot = mob.getYRot();
    }
}
