/* Stand-in for Minecraft 26.2's AgeableMob (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isBaby() {
        return age < 0;
    }

    public void setBaby(boolean baby) {
        age = baby ? -24000 : 0;
    }

    @Override
    protected float getScale() {
        return isBaby() ? 0.5F : 1.0F;
    }

    @Override
    public void syncFrom(Entity source) {
        super.syncFrom(source);
        age = ((AgeableMob) source).age;
    }
}
