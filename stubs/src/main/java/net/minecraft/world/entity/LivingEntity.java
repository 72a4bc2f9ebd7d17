/* Stand-in for Minecraft 26.2's LivingEntity (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public int hurtTime;
    public float yHeadRot;
    public float yBodyRot;
    private float health = 20.0F;
    private BlockPos sleepingPos;
    private final Brain<? extends LivingEntity> brain = new Brain<>();
    private double xOld;
    private double zOld;
    private float walkAnimationPos;
    private float walkAnimationSpeed;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        // The game calls aiStep on client and server alike; here it runs only on the server.
        if (!level().isClientSide()) {
            aiStep();
        }
        // The limb swing follows the horizontal distance moved since the last tick, on both sides.
        float moved = (float) Math.sqrt((getX() - xOld) * (getX() - xOld) + (getZ() - zOld) * (getZ() - zOld));
        xOld = getX();
        zOld = getZ();
        walkAnimationSpeed += (Math.min(moved * 4.0F, 1.0F) - walkAnimationSpeed) * 0.4F;
        walkAnimationPos += walkAnimationSpeed;
    }

    /** Server-side living behaviour: the brain's memories age. */
    protected void aiStep() {
        brain.tick();
    }

    public Brain<?> getBrain() {
        return brain;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }


    public void setHealth(float health) {
        this.health = health;
    }

    public boolean isBaby() {
        return false;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public void startSleeping(BlockPos pos) {
        sleepingPos = pos;
    }

    public void stopSleeping() {
        sleepingPos = null;
    }

    public float walkAnimationPos() {
        return walkAnimationPos;
    }

    public float walkAnimationSpeed() {
        return walkAnimationSpeed;
    }

    @Override
    public void syncFrom(Entity source) {
        super.syncFrom(source);
        LivingEntity living = (LivingEntity) source;
        hurtTime = living.hurtTime;
        yHeadRot = living.yHeadRot;
        yBodyRot = living.yBodyRot;
        health = living.health;
        sleepingPos = living.sleepingPos;
    }
}
