/*
 * Hooks three level render stages. AFTER_SKY sets RotomPlayerRenderLayer.isRenderingWorld and
 * AFTER_LEVEL clears it, bracketing the world pass. AFTER_TRANSLUCENT_BLOCKS draws the scanner,
 * the first-person Rotom and the remote drones into Minecraft's shared buffer source, then ends
 * the batch. renderRemoteDrones walks RotomDroneClientManager's remote drones and matches each one
 * to its owner among the loaded players. It draws the owner's phone with that phone's colour
 * model, placed and turned by interpolation over partialTick.
 */
package com.selvomex.cobblemon_smartphone.client.render

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import com.selvomex.cobblemon_smartphone.client.RotomDroneClientManager
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.item.SmartphoneItem
import net.minecraft.client.Camera
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.util.Mth
import net.minecraft.world.item.ItemDisplayContext
import net.neoforged.neoforge.client.event.RenderLevelStageEvent

/**
 * The Rotom's part of the level render: the floating Rotoms are drawn in world space while the level
 * is drawn, and after the translucent blocks come the scan holograms, the local player's
 * first-person Rotom and the other players' drones.
 */
object RotomWorldRenderer {
    fun onRenderLevelStage(event: RenderLevelStageEvent) {
        when (event.stage) {
            RenderLevelStageEvent.Stage.AFTER_SKY -> RotomPlayerRenderLayer.isRenderingWorld = true
            RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS -> {
                val buffers = Minecraft.getInstance().renderBuffers().bufferSource()
                RotomAutoScannerRenderer.render(event.poseStack, buffers, event.camera, event.partialTick)
                RotomPlayerRenderLayer.renderFirstPersonForLocalPlayer(event.poseStack, buffers, event.camera, event.partialTick)
                renderRemoteDrones(event.poseStack, buffers, event.camera, event.partialTick)
                // Ending the batch here draws all three renderers' geometry at this stage, after
                // the translucent blocks.
                buffers.endBatch()
            }
            RenderLevelStageEvent.Stage.AFTER_LEVEL -> RotomPlayerRenderLayer.isRenderingWorld = false
            else -> {}
        }
    }

    /** Each other player's drone: that player's Rotom model where the drone flies, facing its heading. */
    fun renderRemoteDrones(poseStack: PoseStack, bufferSource: MultiBufferSource, camera: Camera, partialTick: Float) {
        val mc = Minecraft.getInstance()
        val level = mc.level ?: return
        val cam = camera.position
        for (drone in RotomDroneClientManager.getRemoteDrones()) {
            // A drone is skipped when its owner is not a loaded player or has no effective Rotom
            // phone.
            val owner = level.players().firstOrNull { it.uuid == drone.playerUuid } ?: continue
            val phone = RotomClientManager.getEffectiveRotomPhone(owner) ?: continue
            // A phone whose item is not a SmartphoneItem uses the red model, and a colour without
            // an entry uses the base Rotom model.
            val color = (phone.item as? SmartphoneItem)?.color ?: SmartphoneColor.RED
            val model = mc.modelManager.getModel(RotomPlayerRenderLayer.ROTOM_COLOR_MODELS[color] ?: RotomPlayerRenderLayer.ROTOM_MODEL_LOCATION)
            // A model that failed to load is skipped, not drawn as the missing model.
            if (model == mc.modelManager.missingModel) continue
            poseStack.pushPose()
            // The position is interpolated between the previous and current tick and made relative
            // to the camera.
            poseStack.translate(
                Mth.lerp(partialTick, drone.prevX, drone.currX) - cam.x,
                Mth.lerp(partialTick, drone.prevY, drone.currY) - cam.y,
                Mth.lerp(partialTick, drone.prevZ, drone.currZ) - cam.z
            )
            // rotLerp takes the short way across the 360 wrap, so with prevYaw 350, currYaw 10 and
            // partialTick 0.5 the yaw is 0, not 180. 180 minus that yaw turns the model toward the
            // heading.
            poseStack.mulPose(Axis.YP.rotationDegrees(180f - Mth.rotLerp(partialTick, drone.prevYaw, drone.currYaw)))
            poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(partialTick, drone.prevPitch, drone.currPitch)))
            // The drone is drawn at half the model's size.
            poseStack.scale(0.5f, 0.5f, 0.5f)
            mc.itemRenderer.render(phone, ItemDisplayContext.NONE, false, poseStack, bufferSource, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, model)
            poseStack.popPose()
        }
    }
}
