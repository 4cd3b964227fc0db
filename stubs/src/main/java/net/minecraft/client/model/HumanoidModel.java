// Stand-in for Minecraft's HumanoidModel (the host is served by no registry): head, arms and legs;
// setupAnim turns the head with the look and swings the arms (hanging straight) and legs with
// the walk.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head = new ModelPart();
    public final ModelPart hat = new ModelPart();
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();
    public final ModelPart rightLeg = new ModelPart();
    public final ModelPart leftLeg = new ModelPart();

    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180f);
        head.xRot = headPitch * ((float) Math.PI / 180f);
        hat.copyFrom(head);
        float swing = (float) Math.cos(limbSwing * 0.6662f) * limbSwingAmount;
        // Unlike the game, there is no idle arm bob from ageInTicks.
        rightArm.yRot = rightArm.zRot = leftArm.yRot = leftArm.zRot = 0f;
        rightArm.xRot = swing;
        leftArm.xRot = -swing;
        rightLeg.xRot = -1.4f * swing;
        leftLeg.xRot = 1.4f * swing;
    }
}
