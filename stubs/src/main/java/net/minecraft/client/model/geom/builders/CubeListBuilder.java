/* Stand-in for Minecraft 26.2's CubeListBuilder (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int u;
    private int v;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder mirror() {
        mirror = true;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return addBox(x, y, z, width, height, depth, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        // Keeps only growX of the deformation, unlike Minecraft, which keeps the grow for each
        // axis.
        cubes.add(new ModelPart.Cube(u, v, x, y, z, width, height, depth, grow.growX(), mirror));
        return this;
    }

    List<ModelPart.Cube> cubes() {
        return cubes;
    }
}
