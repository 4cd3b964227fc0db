/*
 * Repositions the game camera at the end of its normal setup on each frame. While drone mode is
 * active, the camera is detached and placed at the drone's interpolated position and rotation, and
 * the selfie logic is skipped. Otherwise, if the social photo camera is on and the view is
 * detached on a player, a point just past the player's right hand is computed. That point is
 * pulled in by a block raycast from the eyes, and the camera is aimed back at the face.
 */
package com.selvomex.cobblemon_smartphone.mixin;

import com.selvomex.cobblemon_smartphone.client.RotomDroneClientManager;
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow
    private boolean detached;

    @Shadow
    protected abstract void setPosition(net.minecraft.world.phys.Vec3 position);

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Inject(
        method = "setup(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/entity/Entity;ZZF)V",
        at = @At("RETURN")
    )
    private void cobblemonsmartphone$applySelfieCamera(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTicks, CallbackInfo ci) {

        // ── Rotom Drone camera ────────────────────────────────────────────────
        if (RotomDroneClientManager.isActive()) {
            // Marking the camera detached lets the player's own model be drawn while the view sits
            // at the drone.
            this.detached = true;
            this.setRotation(
                RotomDroneClientManager.INSTANCE.getInterpolatedYaw(partialTicks),
                RotomDroneClientManager.INSTANCE.getInterpolatedPitch(partialTicks)
            );
            this.setPosition(RotomDroneClientManager.INSTANCE.getInterpolatedPos(partialTicks));
            // Returning here stops the selfie branch from overwriting the drone view.
            return;
        }

        // ── Selfie camera: placed past the right hand, looking back at the player ──
        if (!SocialPhotoClient.INSTANCE.isCameraActive()) return;
        // Here `detached` is the method parameter, not the shadowed field, so first-person views
        // and non-player camera entities keep the vanilla placement.
        if (!detached || !(entity instanceof Player player)) return;

        // Interpolating between the previous and current tick positions with partialTicks keeps
        // the camera smooth between ticks.
        double px     = Mth.lerp((double)partialTicks, player.xOld, player.getX());
        double py     = Mth.lerp((double)partialTicks, player.yOld, player.getY());
        double pz     = Mth.lerp((double)partialTicks, player.zOld, player.getZ());
        double eyeY   = py + player.getEyeHeight(player.getPose());

        float viewYaw   = player.getViewYRot(partialTicks);
        float viewPitch = player.getViewXRot(partialTicks);
        float bodyYaw   = Mth.rotLerp(partialTicks, player.yBodyRotO, player.yBodyRot);
        // Wrapping gives the head-to-body turn in the range -180 to 180 degrees. For example,
        // viewYaw 350 and bodyYaw 10 give -20, not 340.
        float relYaw    = Mth.wrapDegrees(viewYaw - bodyYaw);

        double yawRad      = Math.toRadians(viewYaw);
        double pitchRad    = Math.toRadians(viewPitch);
        double relYawRad   = Math.toRadians(relYaw);

        // At yaw 0, forward is +Z (0, 1) and right is (-1, 0). At yaw 90, forward becomes (-1, 0).
        double fwdX   = -Math.sin(yawRad);
        double fwdZ   =  Math.cos(yawRad);

        double rightX = -Math.cos(yawRad);
        double rightZ = -Math.sin(yawRad);

        // The shoulder sits 0.32 to the right of the body centre and 0.22 below eye height.
        double shoulderX = px + rightX * 0.32;
        double shoulderY = eyeY - 0.22;
        double shoulderZ = pz + rightZ * 0.32;

        // With pitch 0 and relYaw 0, the hand is 0.72 forward, 0.06 to the left and 0.10 above the
        // shoulder. At pitch 90 (looking straight down), fwdReach drops to 0 and reachY to -0.45.
        double lateralReach = -0.06 + Math.sin(relYawRad) * 0.42;
        double fwdReach  = 0.72 * Math.cos(pitchRad) * Math.cos(relYawRad * 0.5);
        double reachY    = 0.10 - Math.sin(pitchRad) * 0.55;

        double handX = shoulderX + fwdX * fwdReach + rightX * lateralReach;
        double handY = shoulderY + reachY;
        double handZ = shoulderZ + fwdZ * fwdReach + rightZ * lateralReach;

        // Forearm extension past the hand (smartphone held in hand)
        double extX = handX - shoulderX;
        double extY = handY - shoulderY;
        double extZ = handZ - shoulderZ;
        double extLen = Math.sqrt(extX * extX + extY * extY + extZ * extZ);
        // When the hand coincides with the shoulder, dividing by 1 avoids NaN, and the near-zero
        // direction leaves the camera almost at the hand.
        if (extLen < 0.001) extLen = 1.0;
        double normExtX = extX / extLen;
        double normExtY = extY / extLen;
        double normExtZ = extZ / extLen;

        double camDistPastHand = 0.22;
        double camElev         = 0.24;

        // The camera goes 0.22 further along the shoulder-to-hand line, then 0.24 higher.
        double rawCamX = handX + normExtX * camDistPastHand;
        double rawCamY = handY + normExtY * camDistPastHand + camElev;
        double rawCamZ = handZ + normExtZ * camDistPastHand;

        double targetX = px;
        double targetY = eyeY - 0.02;
        double targetZ = pz;

        Vec3 targetVec = new Vec3(targetX, targetY, targetZ);
        Vec3 rawCamVec = new Vec3(rawCamX, rawCamY, rawCamZ);
        // The ray runs from the face out to the wanted camera point, against visual block shapes
        // and ignoring fluids, so a wall between face and phone stops it.
        BlockHitResult hit = level.clip(new ClipContext(
                targetVec,
                rawCamVec,
                ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE,
                entity
        ));

        Vec3 finalCamPos;
        if (hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
            Vec3 hitPos = hit.getLocation();
            double hdx = targetX - hitPos.x;
            double hdy = targetY - hitPos.y;
            double hdz = targetZ - hitPos.z;
            double hlen = Math.sqrt(hdx * hdx + hdy * hdy + hdz * hdz);
            // A blocked camera is moved 0.12 back toward the face so it sits off the surface. A
            // hit within 0.35 of the target keeps the hit point as is.
            if (hlen > 0.35) {
                finalCamPos = hitPos.add(hdx / hlen * 0.12, hdy / hlen * 0.12, hdz / hlen * 0.12);
            } else {
                finalCamPos = hitPos;
            }
        } else {
            finalCamPos = rawCamVec;
        }

        double dirX = targetX - finalCamPos.x;
        double dirY = targetY - finalCamPos.y;
        double dirZ = targetZ - finalCamPos.z;
        double distXZ = Math.sqrt(dirX * dirX + dirZ * dirZ);

        // Subtracting 90 from atan2 converts to the game's yaw. A target straight along +Z gives
        // 90 - 90 = 0. Pitch is negated because positive pitch looks down, so a target above the
        // camera gives a negative pitch.
        float baseYaw = (float)(Mth.atan2(dirZ, dirX) * (180.0 / Math.PI)) - 90.0f;
        float basePitch = (float)(-(Mth.atan2(dirY, distXZ) * (180.0 / Math.PI)));

        // The 13 degree yaw offset keeps the target off the exact centre of the frame.
        float camYaw = baseYaw + 13.0f;

        this.setRotation(camYaw, basePitch);
        this.setPosition(finalCamPos);
    }
}
