/* Stand-in for Minecraft 26.2's SubmitNodeStorage (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Records one frame's submissions, each with its order (0 unless submitted through order(n)):
 * model parts with their render type and the pose of every part at that moment, custom geometry
 * as the vertices it wrote, text as strings, and items.
 */
public class SubmitNodeStorage implements SubmitNodeCollector {
    private final List<PartSubmit> modelParts = new ArrayList<>();
    private final List<GeometrySubmit> customGeometry = new ArrayList<>();
    private final List<TextSubmit> texts = new ArrayList<>();
    private final List<ItemSubmit> items = new ArrayList<>();
    private final Map<Integer, OrderedSubmitNodeCollector> orders = new LinkedHashMap<>();

    @Override
    public OrderedSubmitNodeCollector order(int order) {
        return order == 0 ? this : orders.computeIfAbsent(order, Ordered::new);
    }

    @Override
    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay,
                                TextureAtlasSprite sprite) {
        // Light and sprite are dropped here and in the ordered collectors, unlike Minecraft's
        // storage, which keeps them for drawing the part.
        modelPart(0, part, poseStack, renderType, overlay);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        geometry(0, poseStack, renderType, renderer);
    }

    @Override
    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode displayMode, int light, int color, int backgroundColor, int outlineColor) {
        // Only the text, its position and its colour are kept; shadow, display mode, light and the
        // background and outline colours are ignored, though Minecraft draws with them.
        text(0, poseStack, x, y, text, color);
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext displayContext, int light,
                           int overlay, int outlineColor) {
        // Light, overlay and outline colour are ignored here, while Minecraft's item submission
        // uses them.
        item(0, poseStack, stack, displayContext);
    }

    private void modelPart(int order, ModelPart part, PoseStack poseStack, RenderType renderType, int overlay) {
        Map<String, PartState> parts = new LinkedHashMap<>();
        snapshot("", part, parts);
        modelParts.add(new PartSubmit(order, renderType, part, parts, overlay, new Matrix4f(poseStack.last().pose())));
    }

    private static void snapshot(String path, ModelPart part, Map<String, PartState> parts) {
        parts.put(path, new PartState(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot,
                part.xScale, part.yScale, part.zScale, part.visible));
        part.children().forEach((name, child) -> snapshot(path.isEmpty() ? name : path + "/" + name, child, parts));
    }

    private void text(int order, PoseStack poseStack, float x, float y, FormattedCharSequence text, int color) {
        texts.add(new TextSubmit(order, text.text(), x, y, color, new Matrix4f(poseStack.last().pose())));
    }

    private void item(int order, PoseStack poseStack, ItemStack stack, ItemDisplayContext displayContext) {
        items.add(new ItemSubmit(order, stack.copy(), displayContext, new Matrix4f(poseStack.last().pose())));
    }

    private void geometry(int order, PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        Recorder recorder = new Recorder();
        renderer.render(poseStack.last(), recorder);
        customGeometry.add(new GeometrySubmit(order, renderType, recorder.vertices));
    }

    public List<PartSubmit> modelParts() {
        return modelParts;
    }

    public List<GeometrySubmit> customGeometry() {
        return customGeometry;
    }

    public List<TextSubmit> texts() {
        return texts;
    }

    public List<ItemSubmit> items() {
        return items;
    }

    /** The part tree as it stood when submitted, keyed by path ("" is the root, then e.g. "body/jacket"). */
    public record PartSubmit(int order, RenderType renderType, ModelPart root, Map<String, PartState> parts, int overlay,
                             Matrix4f pose) {
    }

    public record PartState(float x, float y, float z, float xRot, float yRot, float zRot, float xScale, float yScale,
                            float zScale, boolean visible) {
    }

    public record GeometrySubmit(int order, RenderType renderType, List<Vertex> vertices) {
    }

    /** A vertex in camera space, with its colour as ARGB. */
    public record Vertex(float x, float y, float z, int color, float u, float v) {
    }

    public record TextSubmit(int order, String text, float x, float y, int color, Matrix4f pose) {
    }

    public record ItemSubmit(int order, ItemStack stack, ItemDisplayContext displayContext, Matrix4f pose) {
    }

    private final class Ordered implements OrderedSubmitNodeCollector {
        private final int order;

        private Ordered(int order) {
            this.order = order;
        }

        @Override
        public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay,
                                    TextureAtlasSprite sprite) {
            modelPart(order, part, poseStack, renderType, overlay);
        }

        @Override
        public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
            geometry(order, poseStack, renderType, renderer);
        }

        @Override
        public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                               Font.DisplayMode displayMode, int light, int color, int backgroundColor, int outlineColor) {
            text(order, poseStack, x, y, text, color);
        }

        @Override
        public void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext displayContext, int light,
                               int overlay, int outlineColor) {
            item(order, poseStack, stack, displayContext);
        }
    }

    /** Keeps each vertex with the colour and texture coordinates set on it. */
    private static final class Recorder implements VertexConsumer {
        private final List<Vertex> vertices = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices.add(new Vertex(x, y, z, 0xFFFFFFFF, 0.0F, 0.0F));
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            Vertex last = vertices.remove(vertices.size() - 1);
            vertices.add(new Vertex(last.x(), last.y(), last.z(), alpha << 24 | red << 16 | green << 8 | blue, last.u(), last.v()));
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            Vertex last = vertices.remove(vertices.size() - 1);
            vertices.add(new Vertex(last.x(), last.y(), last.z(), last.color(), u, v));
            return this;
        }

        /**
         * Overlay, light and normal are discarded, so a recorded vertex keeps only position,
         * colour and UV, unlike a buffer-backed consumer, which writes them out.
         */
        @Override
        public VertexConsumer setOverlay(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
