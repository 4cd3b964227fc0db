// Stand-in for Minecraft's MultiBufferSource (the host is served by no registry): where a renderer
// puts what it draws. This host's one is a frame's GuiGraphics, which records the draws: a buffer of
// a render type is recorded as one MODEL draw named after it, its width the vertices put in it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.GuiGraphics;

public interface MultiBufferSource {
    GuiGraphics target();

    default VertexConsumer getBuffer(RenderType type) {
        int[] vertices = {0};
        GuiGraphics target = target();
        int index = target.draws.size();
        target.record(GuiGraphics.Kind.MODEL, type.toString(), 0, 0, 0, 0, -1);
        return new VertexConsumer() {
            @Override public VertexConsumer addVertex(com.mojang.blaze3d.vertex.PoseStack.Pose pose, float x, float y, float z) {
                GuiGraphics.Draw d = target.draws.get(index);
                target.draws.set(index, new GuiGraphics.Draw(d.kind(), d.text(), d.x(), d.y(), ++vertices[0], 0, -1));
                return this;
            }
        };
    }

    /** A buffer source whose batches are ended (drawn) by type or all at once. */
    class BufferSource implements MultiBufferSource {
        private final GuiGraphics target;

        public BufferSource(GuiGraphics target) { this.target = target; }

        @Override public GuiGraphics target() { return target; }

        /**
         * Both do nothing here, while the game draws and clears the batch.
         */
        public void endBatch(RenderType type) {}

        public void endBatch() {}
    }
}
