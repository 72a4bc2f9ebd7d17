/* Stand-in for Minecraft 26.2's EntityHitResult (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
