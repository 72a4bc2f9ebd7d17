/* Stand-in for Minecraft 26.2's EntityModel (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<S extends EntityRenderState> extends Model {
    protected EntityModel(ModelPart root) {
        super(root);
    }

    public void setupAnim(S state) {
    }
}
