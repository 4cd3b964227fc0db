/*
 * Adjusts the humanoid model pose after the vanilla setup, but only for players the Rotom manager
 * flags as taking a selfie. The right arm is raised toward the face, partly follows head yaw and
 * pitch, and picks up walking bob and idle breathing. The left arm swings with walking and the
 * head is tilted. On player models, sleeves and the hat are copied from their base parts so the
 * outer layers match.
 */
package com.selvomex.cobblemon_smartphone.mixin;

import com.selvomex.cobblemon_smartphone.client.render.RotomClientManager;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {

    @Shadow @Final public ModelPart rightArm;
    @Shadow @Final public ModelPart leftArm;
    @Shadow @Final public ModelPart head;
    @Shadow @Final public ModelPart hat;

    @Inject(
        method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
        at = @At("RETURN")
    )
    private void cobblemonsmartphone$applySelfiePose(
            LivingEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        // Returning early leaves the vanilla pose untouched, since this runs after vanilla posing.
        if (!(entity instanceof Player player)) return;
        if (!RotomClientManager.INSTANCE.isPlayerSelfie(player.getUUID())) return;

        // The head angles arrive in degrees, but model part rotations are in radians.
        float pitchRad = headPitch * (Mth.PI / 180f);
        float yawRad   = netHeadYaw * (Mth.PI / 180f);

        // The base xRot of -1.45 rad, about 83 degrees, lifts the arm close to horizontal. Scaled
        // head pitch and yaw then make it partly follow the gaze.
        rightArm.xRot = -1.45F + pitchRad * 0.85F;
        rightArm.yRot = -0.28F + yawRad   * 0.70F;
        rightArm.zRot =  0.22F + yawRad   * 0.35F - pitchRad * 0.15F;

        // The 0.6662 factor matches the vanilla walking swing frequency. Both terms scale with
        // limbSwingAmount, so they are zero when standing still.
        float walkBob  = Mth.sin(limbSwing * 0.6662F) * 0.10F * limbSwingAmount;
        float walkSway = Mth.cos(limbSwing * 0.6662F) * 0.08F * limbSwingAmount;
        rightArm.xRot += walkBob;
        rightArm.zRot += walkSway;

        // The breathing motion comes from ageInTicks, so the arm still moves slightly when idle.
        float idleBreath = Mth.sin(ageInTicks * 0.08F) * 0.025F;
        rightArm.xRot += idleBreath;

        // The cast through Object is needed because the mixin class is not statically a
        // PlayerModel. Copying keeps the sleeve layer on the overridden arm.
        if ((Object) this instanceof PlayerModel<?> playerModel) {
            playerModel.rightSleeve.copyFrom(rightArm);
        }

        leftArm.xRot = Mth.cos(limbSwing * 0.6662F) * 1.2F * limbSwingAmount;
        leftArm.yRot = 0.0F;
        leftArm.zRot = -0.1F + Mth.sin(limbSwing * 0.6662F) * 0.05F * limbSwingAmount;

        if ((Object) this instanceof PlayerModel<?> playerModel) {
            playerModel.leftSleeve.copyFrom(leftArm);
        }

        head.xRot = (pitchRad * 0.75F) - 0.2F;
        head.yRot =  0.12F + yawRad * 0.65F;

        // The hat layer copies the head so it follows the new tilt.
        hat.copyFrom(head);
    }
}
