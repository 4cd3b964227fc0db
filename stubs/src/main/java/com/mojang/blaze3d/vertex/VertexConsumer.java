// Stand-in for Minecraft's VertexConsumer (the host is served by no registry): where a renderer puts
// its vertices. The host draws no world, so the one a buffer source hands out counts the vertices.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    default VertexConsumer setColor(float r, float g, float b, float a) { return this; }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
}
