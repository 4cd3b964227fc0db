// Stand-in for Minecraft's ModelPart (the host is served by no registry): one posable part of an
// entity model, turned about its pivot.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

public class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;

    public void copyFrom(ModelPart other) {
        x = other.x;
        y = other.y;
        z = other.z;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
    }

    /** Moves [pose] to the part's pivot (in 1/16 blocks) and turns it as the part is turned. */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0f, y / 16.0f, z / 16.0f);
        pose.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
    }
}
