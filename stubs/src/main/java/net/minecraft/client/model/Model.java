/* Stand-in for Minecraft 26.2's Model (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public abstract class Model {
    protected final ModelPart root;

    protected Model(ModelPart root) {
        this.root = root;
    }

    public final ModelPart root() {
        return root;
    }
}
