/*
 * Draws each player's Rotom phone as a small companion that hovers at the shoulder, or, in the
 * selfie case, as a phone model fixed to another player's right arm. Two entry points feed one
 * shared routine: the entity layer's render pass, and a separate first-person pass for the local
 * player. Each call reads or creates that player's RotomAnimState in a UUID-keyed map and advances
 * its eased values by the real time since the last frame. It builds an idle shoulder pose, then
 * blends it toward several targets in a fixed order: an open pose in front of the face, a shared
 * "social" dance formation, a hover beside a scanned entity, and a dialogue spot in front of the
 * player. The result is drawn either in camera-relative world space or in the player model's own
 * space.
 */
package com.selvomex.cobblemon_smartphone.client.render

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import com.selvomex.cobblemon_smartphone.client.RotomDialogueClientState
import com.selvomex.cobblemon_smartphone.client.RotomDroneClientManager
import com.selvomex.cobblemon_smartphone.client.RotomRadarClientState
import com.selvomex.cobblemon_smartphone.client.RotomScannerClientState
import com.selvomex.cobblemon_smartphone.client.scanner.ScannerManager
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.item.SmartphoneItem
import com.selvomex.cobblemon_smartphone.skin.SmartphoneSkinHelper
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.comparisons.maxOf
import kotlin.random.Random
import net.minecraft.client.Camera
import net.minecraft.client.CameraType
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.model.PlayerModel
import net.minecraft.client.player.AbstractClientPlayer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.RenderLayerParent
import net.minecraft.client.renderer.entity.layers.RenderLayer
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.client.resources.PlayerSkin
import net.minecraft.client.resources.model.ModelResourceLocation
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemDisplayContext
import org.joml.Vector3f

/**
 * Renders the Rotom phone floating beside the player, or held in hand while another player takes a selfie.
 *
 * During social sessions the Rotom steps through **interaction phases** of 4.0s each,
 * picked from a seed-shuffled order of 8 poses.
 */
class RotomPlayerRenderLayer(
    renderer: RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>
) : RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>(renderer) {

    /**
     * Entity-layer hook. It passes every argument on unchanged, with isFirstPersonPass false and
     * this layer's parentModel, so the selfie branch has a model whose right arm it can follow.
     */
    override fun render(
        poseStack: PoseStack,
        bufferSource: MultiBufferSource,
        packedLight: Int,
        player: AbstractClientPlayer,
        limbSwing: Float,
        limbSwingAmount: Float,
        partialTick: Float,
        ageInTicks: Float,
        netHeadYaw: Float,
        headPitch: Float
    ) {
        renderPlayerRotom(
            poseStack, bufferSource, packedLight, player, limbSwing, limbSwingAmount,
            partialTick, ageInTicks, netHeadYaw, headPitch, false, parentModel
        )
    }

    /**
     * Everything lives in the companion, so the layer instance and the static first-person entry
     * read and write the same per-player state.
     */
    companion object {
        /**
         * Last-resort Rotom model, used when a color has no entry in ROTOM_COLOR_MODELS.
         */
        val ROTOM_MODEL_LOCATION = ModelResourceLocation(
            ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "item/rotom"), "inventory"
        )
        /**
         * Built once, with one entry per SmartphoneColor from the color's rotomModelPath and the
         * "inventory" variant. It is consulted only after the skin-resolved model comes back as
         * the model manager's missingModel.
         */
        val ROTOM_COLOR_MODELS: Map<SmartphoneColor, ModelResourceLocation> =
            SmartphoneColor.entries.associateWith { color ->
                ModelResourceLocation(color.rotomModelPath, "inventory")
            }

        /**
         * Hand-model fallbacks for non-Rotom phones in the selfie branch, one per color.
         */
        val SMARTPHONE_HAND_MODELS: Map<SmartphoneColor, ModelResourceLocation> =
            SmartphoneColor.entries.associateWith {
                // The selfie branch force-unwraps the RED entry as its final fallback, so
                // SmartphoneColor has to keep a RED constant.
                ModelResourceLocation(it.handModelPath, "inventory")
            }

        // ── Scale ─────────────────────────────────────────────────────
        const val SCALE = 1.1f

        // ── Shoulder rest position ────────────────────────────────────
        const val X_SHOULDER = -0.65f
        /**
         * Vertical shoulder offsets in the player model's space. crouchProgress lerps between the
         * two values; half-crouched gives -0.4 + 0.5 × 0.25 = -0.275.
         */
        const val Y_SHOULDER_STANDING = -0.4f
        const val Y_SHOULDER_CROUCHING = -0.15f
        /**
         * Base forward offset. Walking lag and hover drift are added on top of it.
         */
        const val Z_SHOULDER = 0.05f

        // ── Shoulder direction constants (yaw resting position) ───────
        const val YAW_FACING_FRONT = 15f
        /**
         * 195 is 15 + 180, so switching between the two resting yaws turns the Rotom exactly
         * around.
         */
        const val YAW_FACING_BACK = 195f

        // ── Smartphone open mode ───────────────────────────────────────
        const val FACE_VIEW_DISTANCE = 0.78f

        // ── Transitions ────────────────────────────────────────────────
        const val TRANSITION_SPEED = 2.4f

        // ── Reusable Animation Phase Constants ─────────────────────────
        const val TOTAL_INTERACTION_PHASES = 8
        /**
         * With 8 phases of 4 seconds each, one full shuffled round of the dance lasts 32 seconds
         * of game time.
         */
        const val PHASE_DURATION_SEC = 4.0

        // ── State ──────────────────────────────────────────────────────
        @Volatile
        @JvmStatic
        var isRenderingWorld = false

        /**
         * Entries are created lazily through computeIfAbsent and pruned only once the map holds
         * more than 50 players. The concurrent map keeps access from the render thread and any
         * other caller consistent.
         */
        private val playerAnimStates = ConcurrentHashMap<UUID, RotomAnimState>()

        /**
         * Mutable per-player animation memory. Each *Progress value is kept in 0..1 and moved a
         * little per frame by dt, so the pose stays continuous across frames even when the driving
         * flags flip instantly.
         */
        class RotomAnimState {
            var openProgress = 0f
            var horizontalProgress = 0f
            // 0 means there is no previous frame, so the next frame uses a fixed dt of 0.016 s
            // instead of measuring a gap.
            var lastRenderTime = 0L
            // Only an initial value: the first render sets currentYaw to the target while
            // initialized is false.
            var currentYaw = YAW_FACING_FRONT
            var currentPitch = 0f
            var currentLagZ = 0f
            var currentTiltPitch = 0f
            var currentBankRoll = 0f
            var crouchProgress = 0f
            // NaN marks that no height has been sampled yet. The first sample is stored without
            // creating any jump lag.
            var lastPlayerY = Double.NaN
            var jumpLagY = 0f
            var jumpVelocityY = 0f
            var socialProgress = 0f
            // The last anchor is kept after the session disappears. This lets socialProgress fade
            // out along the same formation instead of snapping back.
            var lastAnchor: SocialAnchor? = null
            // NaN until the first first-person frame, which copies the target anchor yaw into it
            // directly.
            var fpCompanionYaw = Float.NaN
            var initialized = false
            var scanProgress = 0f
            // Cached hover point and orientation beside the scanned entity. While the entity is
            // gone, the return flight still lerps from these last values.
            var scanTargetX = 0.0
            var scanTargetY = 0.0
            var scanTargetZ = 0.0
            var scanWorldYaw = 0f
            var scanWorldPitch = 0f
            var scanWorldRoll = 0f
            // Eased 0..1 progress toward the dialogue position in front of the player.
            var dialogueProgress = 0f
        }

        // ── Camera gaze direction ─────────────────────────────────────
        fun computeCameraGaze(
            cameraType: CameraType,
            netHeadYaw: Float,
            headPitch: Float,
            invertCameraDirection: Boolean,
            autoAdjustDirection: Boolean
        ): Pair<Float, Float> {
            // With auto-adjust off the gaze is fixed for every camera type. Inverted gives the
            // front yaw of 15°, otherwise the back yaw of 195°, and pitch is always 0.
            if (!autoAdjustDirection) {
                val fixedYaw = if (invertCameraDirection) YAW_FACING_FRONT else YAW_FACING_BACK
                return fixedYaw to 0f
            }

            // Chooses which resting side the Rotom turns toward. The front-facing camera reverses
            // the invert flag, and the when covers all three CameraType values.
            val lookFront = when (cameraType) {
                CameraType.THIRD_PERSON_BACK -> invertCameraDirection
                CameraType.THIRD_PERSON_FRONT -> !invertCameraDirection
                CameraType.FIRST_PERSON -> invertCameraDirection
            }

            // First person uses slightly smaller head-follow factors than the third-person views.
            val headFactor = if (cameraType == CameraType.FIRST_PERSON) 0.2f else 0.25f
            val pitchFactor = if (cameraType == CameraType.FIRST_PERSON) 0.15f else 0.2f

            // The front branch adds head yaw and negates pitch; the back branch subtracts head yaw
            // and keeps the pitch sign. For example, THIRD_PERSON_BACK with no invert, netHeadYaw
            // 20 and headPitch -10 gives lookFront false, yaw 195 - 20 × 0.25 = 190 and pitch -10
            // × 0.2 = -2.
            return if (lookFront) {
                (YAW_FACING_FRONT + netHeadYaw * headFactor) to (-headPitch * pitchFactor)
            } else {
                (YAW_FACING_BACK - netHeadYaw * headFactor) to (headPitch * pitchFactor)
            }
        }

        /**
         * The test goes purely by class name. Any screen class under the gui package prefix
         * counts, unless its name contains "Overlay". A null screen always counts as closed.
         */
        fun isSmartphoneScreen(screen: Screen?): Boolean {
            if (screen == null) return false
            val name = screen::class.java.name
            return name.startsWith("com.selvomex.cobblemon_smartphone.client.gui") && !name.contains("Overlay")
        }

        /**
         * Separate pass for the local player in first person. There the player model is not drawn,
         * so the entity layer never runs this code.
         */
        @JvmStatic
        fun renderFirstPersonForLocalPlayer(
            poseStack: PoseStack,
            bufferSource: MultiBufferSource,
            camera: Camera,
            partialTick: Float
        ) {
            // DYNAMIC ON/OFF TOGGLE CONTROL
            if (!RotomScannerClientState.clientConfig.enableRotom) return
            // A detached camera means a third-person view, which the entity layer already covers.
            if (camera.isDetached) return

            val mc = Minecraft.getInstance()
            val player = mc.player ?: return
            if (player.isInvisible || player.isSleeping || player.isDeadOrDying || player.isSpectator) return
            // Holding a Rotom phone in either hand hides the companion.
            if (SmartphoneHelper.isRotomPhone(player.mainHandItem) || SmartphoneHelper.isRotomPhone(player.offhandItem)) return
            if (ScannerManager.isInUse || SocialPhotoClient.isCameraActive) return

            // A player never rendered before has no state, and null counts as "nothing still
            // easing".
            val animState = playerAnimStates[player.uuid]
            val hasActiveSession = RotomClientManager.hasActiveSessionFor(player.uuid)
            val isTransitioningSocial = animState != null && animState.socialProgress > 0.001f
            val hasActiveScan = animState != null && animState.scanProgress > 0.001f
            val isScanningNow = RotomScannerClientState.getScanFor(player.uuid) != null
            val hasActiveDialogue = RotomDialogueClientState.shouldRotomFlyInFront(player.uuid)
            val isTransitioningDialogue = animState != null && animState.dialogueProgress > 0.001f
            val isDismissingDialogue = RotomDialogueClientState.isDismissing(player.uuid)
            val isTransitioningOpen = animState != null && animState.openProgress > 0.001f

            // In first person the Rotom is drawn only while something brings it into view: a
            // session, a scan, a dialogue, a dismissal, or any progress value still above 0.001 on
            // its way back to zero. An idle companion is not drawn here.
            if (!hasActiveSession && !isTransitioningSocial && !hasActiveScan && !isScanningNow &&
                !hasActiveDialogue && !isTransitioningDialogue && !isDismissingDialogue && !isTransitioningOpen) return

            // Rebuilds the arguments the entity renderer would supply. These are the interpolated
            // walk animation, age in ticks, and net head yaw, which is head yaw minus body yaw
            // wrapped to -180..180.
            val packedLight = mc.entityRenderDispatcher.getPackedLightCoords(player, partialTick)
            val limbSwing = player.walkAnimation.position(partialTick)
            val limbSwingAmount = player.walkAnimation.speed(partialTick)
            val ageInTicks = player.tickCount + partialTick
            val bodyYaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot)
            val headYaw = Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot)
            val netHeadYaw = Mth.wrapDegrees(headYaw - bodyYaw)
            val headPitch = Mth.lerp(partialTick, player.xRotO, player.xRot)

            // true marks the first-person pass. The null model makes the selfie branch skip arm
            // attachment and fall through to the floating path.
            renderPlayerRotom(
                poseStack, bufferSource, packedLight,
                player, limbSwing, limbSwingAmount, partialTick, ageInTicks,
                netHeadYaw, headPitch, true, null
            )
        }

        // ── Choreography Helpers ───────────────────────────────────────
        private fun selectPhaseForStep(patternSeed: Int, stepIndex: Int): Int {
            // Fisher–Yates shuffle of the eight phase ids. The RNG is seeded with patternSeed xor
            // the block number stepIndex / 8, so each block of eight steps is a permutation where
            // every phase appears exactly once. Any caller with the same seed and step gets the
            // same phase. For example, seed 5 and step 10 give block 1, RNG seed 5 xor 1 = 4, and
            // the result is baseOrder[2] of that shuffle.
            val baseOrder = intArrayOf(0, 1, 2, 3, 4, 5, 6, 7)
            val rng = Random(patternSeed xor (stepIndex / TOTAL_INTERACTION_PHASES))
            for (i in baseOrder.indices.reversed()) {
                val j = rng.nextInt(i + 1)
                val tmp = baseOrder[i]
                baseOrder[i] = baseOrder[j]
                baseOrder[j] = tmp
            }
            // coerceAtLeast(0) keeps the array index non-negative. The block number above still
            // uses the raw step value.
            return baseOrder[stepIndex.coerceAtLeast(0) % TOTAL_INTERACTION_PHASES]
        }

        // ── Main Rendering Logic ──────────────────────────────────────
        fun renderPlayerRotom(
            poseStack: PoseStack,
            bufferSource: MultiBufferSource,
            packedLight: Int,
            player: AbstractClientPlayer,
            limbSwing: Float,
            limbSwingAmount: Float,
            partialTick: Float,
            ageInTicks: Float,
            netHeadYaw: Float,
            headPitch: Float,
            isFirstPersonPass: Boolean,
            playerModel: PlayerModel<AbstractClientPlayer>? = null
        ) {
            // Invisible, sleeping or dying players get no phone drawing, and neither do players
            // flagged as in a drone.
            if (player.isInvisible || player.isSleeping || player.isDeadOrDying) return
            if (RotomDroneClientManager.isPlayerInDrone(player.uuid)) return
            // In first person, active scanner or social-camera use hides the Rotom, matching the
            // checks in the first-person entry.
            if (isFirstPersonPass && (ScannerManager.isInUse || SocialPhotoClient.isCameraActive)) return

            // The effective smartphone comes from RotomClientManager; without one nothing is
            // drawn.
            val smartphoneStack = RotomClientManager.getEffectiveSmartphone(player) ?: return
            val sm = smartphoneStack.item as? SmartphoneItem
            // A stack whose item is not a SmartphoneItem is treated as RED for model lookup.
            val color = sm?.color ?: SmartphoneColor.RED
            // isRotom needs both the client config switch and a Rotom phone. When it is false,
            // only the selfie hand-held drawing can appear.
            val isRotom = RotomScannerClientState.clientConfig.enableRotom && SmartphoneHelper.isRotomPhone(smartphoneStack)
            val mc = Minecraft.getInstance()
            val isLocalPlayer = player == mc.player
            // Selfie mode draws the phone in the player's hand instead of the floating companion.
            val isSelfie = RotomClientManager.isPlayerSelfie(player.uuid)

            if (isSelfie) {
                // The local player's own selfie is never drawn by this code.
                if (isLocalPlayer) return
                // Only the entity layer passes a model. In the first-person pass the model is
                // null, so execution continues into the floating path below.
                if (playerModel != null) {
                    val modelId = SmartphoneSkinHelper.resolveHandModel(smartphoneStack, color, isRotom)
                    val handModelLocation = ModelResourceLocation(modelId, "inventory")
                    var bakedModel = mc.modelManager.getModel(handModelLocation)

                    // Fallback chain: the skin-resolved model, then the per-color Rotom or hand
                    // model, then the default Rotom or the RED hand model.
                    if (bakedModel == mc.modelManager.missingModel) {
                        bakedModel = if (isRotom) {
                            mc.modelManager.getModel(ROTOM_COLOR_MODELS[color] ?: ROTOM_MODEL_LOCATION)
                        } else {
                            mc.modelManager.getModel(SMARTPHONE_HAND_MODELS[color] ?: SMARTPHONE_HAND_MODELS[SmartphoneColor.RED]!!)
                        }
                    }

                    // If even the fallback equals missingModel, nothing is drawn. The branch still
                    // returns below.
                    if (bakedModel != mc.modelManager.missingModel) {
                        poseStack.pushPose()
                        // Moves the pose into the right arm's pivot, so the phone follows the
                        // arm's animated rotation.
                        playerModel.rightArm.translateAndRotate(poseStack)

                        val isSlim = player.skin.model() == PlayerSkin.Model.SLIM
                        // Slim skins use a smaller x offset than wide skins.
                        val xPos = if (isSlim) -0.04 else -0.0625
                        poseStack.translate(xPos, 0.62, 0.0)

                        // The Rotom and plain phone models each get their own hand-fitted
                        // rotation, scale and offset after the arm transform.
                        if (isRotom) {
                            poseStack.mulPose(Axis.XP.rotationDegrees(-96.92f))
                            poseStack.mulPose(Axis.YP.rotationDegrees(-16.04f))
                            poseStack.mulPose(Axis.ZP.rotationDegrees(12.61f))
                            poseStack.scale(1.05f, 1.05f, 1.05f)
                            poseStack.translate(-0.00625, 0.241875, -0.045625)
                        } else {
                            poseStack.mulPose(Axis.XP.rotationDegrees(83.08f))
                            poseStack.mulPose(Axis.YP.rotationDegrees(16.04f))
                            poseStack.mulPose(Axis.ZP.rotationDegrees(167.39f))
                            poseStack.scale(1.05f, 1.05f, 1.05f)
                            poseStack.translate(0.1, 0.346875, -0.053125)
                        }

                        mc.itemRenderer.render(
                            smartphoneStack, ItemDisplayContext.NONE, false, poseStack,
                            bufferSource, packedLight, OverlayTexture.NO_OVERLAY, bakedModel
                        )

                        // Accessories are drawn only on the Rotom variant, inside their own
                        // push/pop nested within the arm pose. "bow" gets a tilted offset; any
                        // other accessory sits lower without tilt.
                        if (isRotom) {
                            val accessory = SmartphoneHelper.getRotomAccessory(smartphoneStack)
                            if (accessory != null) {
                                val accessoryItem = SmartphoneHelper.createAccessoryStackFromPhone(smartphoneStack)
                                if (accessoryItem != null) {
                                    val accModel = mc.itemRenderer.getModel(accessoryItem, player.level(), player, 0)
                                    poseStack.pushPose()
                                    if (accessory == "bow") {
                                        poseStack.translate(0.096, 0.16, 0.065)
                                        poseStack.scale(0.22f, 0.22f, 0.22f)
                                        poseStack.mulPose(Axis.ZP.rotationDegrees(-18f))
                                    } else {
                                        poseStack.translate(0.0, -0.08, 0.065)
                                        poseStack.scale(0.22f, 0.22f, 0.22f)
                                    }
                                    mc.itemRenderer.render(accessoryItem, ItemDisplayContext.NONE, false, poseStack, bufferSource, packedLight, OverlayTexture.NO_OVERLAY, accModel)
                                    poseStack.popPose()
                                }
                            }
                        }
                        poseStack.popPose()
                    }
                    // Reached whether or not a model was drawn, so a selfie player with a model
                    // never also gets the floating Rotom in the same pass.
                    return
                }
            }

            // The floating companion exists only for Rotom phones.
            if (!isRotom) return
            // Uses the same skin resolution as the selfie branch, but always asks for the Rotom
            // form.
            val modelId = SmartphoneSkinHelper.resolveHandModel(smartphoneStack, color, true)
            val hologramModelLocation = ModelResourceLocation(modelId, "inventory")
            var bakedModel = mc.modelManager.getModel(hologramModelLocation)
            if (bakedModel == mc.modelManager.missingModel) {
                bakedModel = mc.modelManager.getModel(ROTOM_COLOR_MODELS[color] ?: ROTOM_MODEL_LOCATION)
            }
            if (bakedModel == mc.modelManager.missingModel) return

            // The local player's Rotom is hidden while the social photo camera is active.
            if (isLocalPlayer && SocialPhotoClient.isCameraActive) return

            // ── State Flag resolution ──────────────────────────────────
            val isScreenOpen = if (isLocalPlayer) isSmartphoneScreen(mc.screen) else RotomClientManager.isPlayerOpen(player.uuid)
            // The local player's flags come from its own screen and camera tools; remote players'
            // flags come from what RotomClientManager stores for their UUID.
            val isHorizontalMode = if (isLocalPlayer) ScannerManager.isInUse || SocialPhotoClient.isCameraActive else RotomClientManager.isPlayerHorizontal(player.uuid)

            if (isLocalPlayer) {
                // Reported every frame before the hand-held check below, so the local open,
                // horizontal, selfie and camera flags stay current even while the companion is
                // hidden.
                RotomClientManager.updateLocalState(isScreenOpen || isHorizontalMode, isHorizontalMode, isSelfie, SocialPhotoClient.isCameraActive)
            }

            // Holding a Rotom phone hides the companion. lastRenderTime is reset so the next
            // visible frame starts with the default dt instead of measuring the hidden gap.
            if (SmartphoneHelper.isRotomPhone(player.mainHandItem) || SmartphoneHelper.isRotomPhone(player.offhandItem)) {
                playerAnimStates[player.uuid]?.lastRenderTime = 0L
                return
            }

            // Created on the first visible frame for this UUID.
            val animState = playerAnimStates.computeIfAbsent(player.uuid) { RotomAnimState() }
            val now = System.currentTimeMillis()
            // Seconds since the last frame, clamped to 0.001..0.1. A 50 ms gap gives 0.05; a 2 s
            // stall gives only 0.1, so no eased value jumps more than one clamped step.
            val dt = if (animState.lastRenderTime == 0L) 0.016f else ((now - animState.lastRenderTime) / 1000f).coerceIn(0.001f, 0.1f)
            animState.lastRenderTime = now

            // Linear ramp of 2.4 per second toward 0 or 1. A full open or close therefore takes
            // about 0.42 s, and the coerce calls stop it exactly at the target.
            val targetProgress = if (isScreenOpen || isHorizontalMode) 1f else 0f
            if (animState.openProgress < targetProgress) {
                animState.openProgress = (animState.openProgress + dt * TRANSITION_SPEED).coerceAtMost(targetProgress)
            } else if (animState.openProgress > targetProgress) {
                animState.openProgress = (animState.openProgress - dt * TRANSITION_SPEED).coerceAtLeast(targetProgress)
            }

            val targetHorizontal = if (isHorizontalMode) 1f else 0f
            // Horizontal mode ramps 1.5 times faster, at 3.6 per second, or about 0.28 s end to
            // end.
            val hSpeed = TRANSITION_SPEED * 1.5f
            if (animState.horizontalProgress < targetHorizontal) {
                animState.horizontalProgress = (animState.horizontalProgress + dt * hSpeed).coerceAtMost(targetHorizontal)
            } else if (animState.horizontalProgress > targetHorizontal) {
                animState.horizontalProgress = (animState.horizontalProgress - dt * hSpeed).coerceAtLeast(targetHorizontal)
            }

            // Pruning runs only above 50 entries and drops players not rendered for a minute.
            // Entries whose lastRenderTime was reset to 0 count as a minute old.
            if (playerAnimStates.size > 50) {
                playerAnimStates.entries.removeIf { now - it.value.lastRenderTime > 60_000L }
            }

            val p = animState.openProgress
            // Smootherstep 6p⁵ − 15p⁴ + 10p³, with zero slope and curvature at both ends. For
            // example, p = 0.25 gives t ≈ 0.104, and p = 0.5 gives 0.5.
            val t = p * p * p * (p * (p * 6f - 15f) + 10f)
            val hp = animState.horizontalProgress
            // Smoothstep 3h² − 2h³. hp = 0.25 gives about 0.156.
            val hProg = hp * hp * (3f - 2f * hp)

            // ── Radar Camera Target Direction Logic ──────────────────
            val nearbyPlayers = player.level().getEntitiesOfClass(Player::class.java, player.boundingBox.inflate(8.0)) { other ->
                other != player && other.isAlive && !other.isInvisible && RotomClientManager.getEffectiveRotomPhone(other) != null
            }
            // Picks the closest other living, visible player within the bounding box grown by 8
            // blocks who also has an effective Rotom phone.
            val nearbyPlayer = nearbyPlayers.minByOrNull { it.distanceToSqr(player) }
            val bodyYaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot)
            var targetGazeYaw = 0f
            var targetGazePitch = 0f

            val radarCfg = RotomRadarClientState.config
            // Remote players always auto-adjust and never invert, because only the local config is
            // available.
            val autoAdjust = if (isLocalPlayer) radarCfg.autoAdjustDirection else true
            val invertDir = if (isLocalPlayer) radarCfg.invertCameraDirection else false

            // Turns toward the nearest player. The vertical gap is measured from 1.2 above this
            // player's feet to the other's eye height.
            if (nearbyPlayer != null && autoAdjust) {
                val dx = nearbyPlayer.x - player.x
                val dy = nearbyPlayer.eyeY - (player.y + 1.2)
                val dz = nearbyPlayer.z - player.z
                val distXZ = Math.sqrt(dx * dx + dz * dz).coerceAtLeast(0.1)
                // Converts atan2 to Minecraft yaw, where 0 faces +Z. A target straight along +Z
                // gives atan2 = 90°, and subtracting 90 gives 0.
                val targetWorldYaw = (Mth.atan2(dz, dx) * (180.0 / Math.PI)).toFloat() - 90f
                val relYaw = Mth.wrapDegrees(targetWorldYaw - bodyYaw)
                // Gaze yaw is stored relative to the body, added to the resting front yaw, so a
                // target dead ahead yields 15.
                targetGazeYaw = YAW_FACING_FRONT + relYaw
                // Looking up gives negative pitch, clamped to ±35°.
                targetGazePitch = -(Math.atan2(dy, distXZ) * (180.0 / Math.PI)).toFloat().coerceIn(-35f, 35f)
            } else if (isLocalPlayer) {
                val camType = mc.options.cameraType
                val (y, pitch) = computeCameraGaze(camType, netHeadYaw, headPitch, invertDir, autoAdjust)
                targetGazeYaw = y
                targetGazePitch = pitch
            } else {
                targetGazeYaw = YAW_FACING_FRONT + netHeadYaw * 0.25f
                targetGazePitch = -headPitch * 0.2f
            }

            val finalTargetYaw = targetGazeYaw
            val finalTargetPitch = targetGazePitch

            // The first frame snaps to the target so the Rotom does not spin in from the default
            // yaw.
            if (!animState.initialized) {
                animState.currentYaw = finalTargetYaw
                animState.currentPitch = finalTargetPitch
                animState.initialized = true
            } else {
                // The wrapped difference always turns the short way. Current 170 with target -170
                // gives +20, not -340.
                val yawDiff = Mth.wrapDegrees(finalTargetYaw - animState.currentYaw)
                // Exponential follow at rate 5 per second. At dt 0.016 it closes 8% of the gap per
                // frame, and the clamp keeps the step from overshooting.
                animState.currentYaw += yawDiff * (dt * 5.0f).coerceIn(0f, 1f)
                animState.currentPitch += (finalTargetPitch - animState.currentPitch) * (dt * 5.0f).coerceIn(0f, 1f)
            }

            // Walking drives lag and tilt. limbSwingAmount 0.5 gives a lag of 0.35 and a tilt of
            // 10°, capped at 0.85 and 24°.
            val targetLagZ = (limbSwingAmount * 0.7f).coerceAtMost(0.85f)
            val targetTilt = (limbSwingAmount * 20f).coerceAtMost(24f)
            // Banking comes from the body yaw change over the last tick. A 4° turn gives -14° of
            // roll, clamped to ±24°.
            val bodyYawDelta = Mth.wrapDegrees(player.yBodyRot - player.yBodyRotO)
            val targetBank = (-bodyYawDelta * 3.5f).coerceIn(-24f, 24f)

            animState.currentLagZ += (targetLagZ - animState.currentLagZ) * (dt * 3.2f).coerceIn(0f, 1f)
            animState.currentTiltPitch += (targetTilt - animState.currentTiltPitch) * (dt * 4.0f).coerceIn(0f, 1f)
            animState.currentBankRoll += (targetBank - animState.currentBankRoll) * (dt * 4.5f).coerceIn(0f, 1f)

            // Motion effects fade out by (1 − t), so an open phone holds still.
            val effectiveLagZ = animState.currentLagZ * (1f - t)
            val effectiveTilt = animState.currentTiltPitch * (1f - t)
            val effectiveBank = animState.currentBankRoll * (1f - t)

            val time = ageInTicks
            // Hover frequency rises from 0.075 to 0.16 rad per tick as the phone opens. The
            // layered sines with unrelated rates keep the bob from looking periodic.
            val hoverSpeed = Mth.lerp(t, 0.075f, 0.16f)
            val hoverY = Mth.sin(time * hoverSpeed) * 0.07f + Mth.sin(time * 0.038f) * 0.035f
            val hoverX = (Mth.cos(time * 0.048f) * 0.05f + Mth.sin(time * 0.022f) * 0.02f) * (1f - t)
            val hoverZ = Mth.sin(time * 0.055f) * 0.055f * (1f - t)
            val idleSwayYaw = Mth.cos(time * 0.042f) * 5.0f * (1f - t)
            val idleSwayPitch = Mth.sin(time * 0.058f) * 4.5f * (1f - t)
            val idleSwayRoll = Mth.sin(time * 0.048f) * 6.5f * (1f - t)

            val targetCrouch = if (player.isCrouching) 1f else 0f
            val crouchSpeed = if (player.isCrouching) 2.6f else 3.0f
            // Crouching eases in at 2.6 per second and out at 3.0 per second.
            animState.crouchProgress += (targetCrouch - animState.crouchProgress) * (dt * crouchSpeed).coerceIn(0f, 1f)

            // Jump lag accumulates the player's frame-to-frame height change, so the Rotom trails
            // behind vertical motion.
            val playerWorldY = Mth.lerp(partialTick.toDouble(), player.yo, player.y)
            if (animState.lastPlayerY.isNaN()) {
                animState.lastPlayerY = playerWorldY
                animState.jumpLagY = 0f
                animState.jumpVelocityY = 0f
            } else {
                val deltaPlayerY = (playerWorldY - animState.lastPlayerY).toFloat()
                animState.lastPlayerY = playerWorldY
                // Changes of 2.5 blocks or more in one frame, such as teleports, reset the spring
                // instead of flinging the Rotom.
                if (Math.abs(deltaPlayerY) < 2.5f) {
                    // Rising 0.4 in one frame adds 0.26 of lag, with the running total clamped to
                    // ±0.65.
                    animState.jumpLagY = (animState.jumpLagY + deltaPlayerY * 0.65f).coerceIn(-0.65f, 0.65f)
                } else {
                    animState.jumpLagY = 0f
                    animState.jumpVelocityY = 0f
                }
            }
            // Spring back toward zero lag. Critical damping would be 2√28 ≈ 10.6, so 7.5 is
            // underdamped and overshoots slightly before settling.
            val springK = 28f
            val dampingC = 7.5f
            val springForce = -animState.jumpLagY * springK - animState.jumpVelocityY * dampingC
            // Semi-implicit Euler: velocity is updated first, then position uses the new velocity.
            // Both are clamped so large dt cannot blow up.
            animState.jumpVelocityY = (animState.jumpVelocityY + springForce * dt).coerceIn(-8f, 8f)
            animState.jumpLagY = (animState.jumpLagY + animState.jumpVelocityY * dt).coerceIn(-0.75f, 0.75f)
            val effectiveJumpLagY = animState.jumpLagY * (1f - t)
            // Adds 12° of nose tilt per unit of lag, clamped to ±15° and faded out while open.
            val jumpTiltPitch = (animState.jumpLagY * 12f).coerceIn(-15f, 15f) * (1f - t)

            val runBob = Mth.sin(time * 0.35f) * 0.035f * limbSwingAmount * (1f - t)
            val yShoulder = Mth.lerp(animState.crouchProgress, Y_SHOULDER_STANDING, Y_SHOULDER_CROUCHING)
            val posX = X_SHOULDER + hoverX
            // posX/posY/posZ form the idle shoulder position in model space. They feed the
            // model-space path and, through posY, the third-person world path.
            val posY = yShoulder + hoverY + runBob + effectiveJumpLagY
            val posZ = Z_SHOULDER + effectiveLagZ + hoverZ

            val finalYaw = animState.currentYaw + idleSwayYaw
            val finalPitch = animState.currentPitch + idleSwayPitch
            val finalRoll = idleSwayRoll

            val isDialogueActive = RotomDialogueClientState.hasActiveDialogue(player.uuid)
            // Any opening progress, or either open flag, counts as open, so the social check is
            // skipped during open transitions too.
            val isPhoneOpen = t > 0.001f || hProg > 0.001f || isScreenOpen || isHorizontalMode
            var sharedAnchor: SocialAnchor? = null
            // A shared anchor is requested only while the phone is closed and no dialogue is
            // running.
            if (!isPhoneOpen && !isDialogueActive) {
                sharedAnchor = RotomClientManager.getActiveSharedAnchor(player, nearbyPlayers, partialTick, now, isPhoneOpen)
            }
            if (sharedAnchor != null) animState.lastAnchor = sharedAnchor
            else if (isPhoneOpen || isDialogueActive) {
                // Opening the phone or starting a dialogue drops the social state at once instead
                // of easing it out.
                animState.socialProgress = 0f
                animState.lastAnchor = null
            }

            val targetSocial = if (sharedAnchor != null) 1f else 0f
            // Eases toward 1 with an anchor and toward 0 without one, at rate 2.2 per second. Near
            // zero with no anchor, it snaps to 0 and forgets the anchor.
            animState.socialProgress += (targetSocial - animState.socialProgress) * (dt * 2.2f).coerceIn(0f, 1f)
            if (animState.socialProgress <= 0.001f && sharedAnchor == null) {
                animState.socialProgress = 0f
                animState.lastAnchor = null
            }

            // Smoothstep of socialProgress is the weight of the dance position and rotation.
            val socialT = animState.socialProgress * animState.socialProgress * (3f - 2f * animState.socialProgress)

            // ── Evaluate & Follow Active Scanner Target ────────────────
            val activeScan = RotomScannerClientState.getScanFor(player.uuid)
            // The scan target is looked up only while the phone is nearly closed (t < 0.1).
            val scanEntity = if (activeScan != null && t < 0.1f) {
                player.level().getEntity(activeScan.targetEntityId)
            } else null

            // Scan phases 2 and -1 do not count as scanning, so the Rotom heads back even while
            // the scan record still exists.
            val isScanningTarget = scanEntity != null && scanEntity.isAlive && activeScan?.phase != 2 && activeScan?.phase != -1
            val targetScan = if (isScanningTarget) 1f else 0f
            // Config tick counts become seconds, with a minimum of 4 ticks = 0.2 s. For example,
            // approachTicks 10 gives 0.5 s, so progress rises by dt / 0.5 per frame.
            val approachSec = (RotomScannerClientState.clientConfig.approachTicks.coerceAtLeast(4) / 20f)
            val returnSec = (RotomScannerClientState.clientConfig.returnTicks.coerceAtLeast(4) / 20f)
            if (animState.scanProgress < targetScan) {
                animState.scanProgress = (animState.scanProgress + dt / approachSec).coerceAtMost(targetScan)
            } else if (animState.scanProgress > targetScan) {
                animState.scanProgress = (animState.scanProgress - dt / returnSec).coerceAtLeast(targetScan)
            }
            if (animState.scanProgress <= 0.001f && !isScanningTarget) animState.scanProgress = 0f

            val scanT = animState.scanProgress * animState.scanProgress * (3f - 2f * animState.scanProgress)

            // ── Evaluate Dialogue Active Flight Levels ──────────────────
            val hasActiveDialogue = RotomDialogueClientState.shouldRotomFlyInFront(player.uuid)
            val dismissT = RotomDialogueClientState.getDismissProgress(player.uuid)
            val isDismissing = RotomDialogueClientState.isDismissing(player.uuid)

            // The Rotom flies in for dialogue only when it is not dismissing, the phone is nearly
            // closed and the scan is below 0.35 of its weight.
            val targetDialogue = if (hasActiveDialogue && !isDismissing && t < 0.1f && scanT < 0.35f) 1f else 0f
            // Arrival runs at 2.0 per second (0.5 s), leaving at 2.6 per second.
            val dialogueSpeed = if (targetDialogue > 0.5f) 2.0f else 2.6f
            if (animState.dialogueProgress < targetDialogue) {
                animState.dialogueProgress = (animState.dialogueProgress + dt * dialogueSpeed).coerceAtMost(targetDialogue)
            } else if (animState.dialogueProgress > targetDialogue) {
                animState.dialogueProgress = (animState.dialogueProgress - dt * dialogueSpeed).coerceAtLeast(targetDialogue)
            }
            if (animState.dialogueProgress <= 0.001f && !hasActiveDialogue && !isDismissing) animState.dialogueProgress = 0f

            val dialogueT = animState.dialogueProgress * animState.dialogueProgress * (3f - 2f * animState.dialogueProgress)

            // Talking bob, sway, pitch and roll run only while the dialogue weight is above 0.001,
            // and they scale with it.
            val talkBob = if (dialogueT > 0.001f) Mth.sin(time * 0.4f) * 0.015f * dialogueT else 0f
            val talkSway = if (dialogueT > 0.001f) Mth.cos(time * 0.25f) * 0.012f * dialogueT else 0f
            val talkPitch = if (dialogueT > 0.001f) Mth.sin(time * 0.4f) * 6.0f * dialogueT else 0f
            val talkRoll = if (dialogueT > 0.001f) Mth.sin(time * 0.25f) * 5.0f * dialogueT else 0f

            // ── Dialogue dismiss exit curve ────────────────────────────
            val dismissCurve = dismissT * dismissT * (3f - 2f * dismissT)
            // At full dismiss the exit pose is pitch -26°, roll -38° and yaw +35°. These are
            // applied to the first-person pose further down.
            val exitPitch = -dismissCurve * 26f
            val exitRoll = -dismissCurve * 38f
            val exitYaw = dismissCurve * 35f

            // The hover point is recomputed only while the entity is alive; otherwise the cached
            // values stay in use.
            if (scanEntity != null && scanEntity.isAlive) {
                val entX = Mth.lerp(partialTick.toDouble(), scanEntity.xOld, scanEntity.x)
                val entY = Mth.lerp(partialTick.toDouble(), scanEntity.yOld, scanEntity.y)
                val entZ = Mth.lerp(partialTick.toDouble(), scanEntity.zOld, scanEntity.z)

                val plX = Mth.lerp(partialTick.toDouble(), player.xOld, player.x)
                val plZ = Mth.lerp(partialTick.toDouble(), player.zOld, player.z)

                // Horizontal unit vector from the entity toward the player, plus its 90°
                // perpendicular. The Rotom hovers on the player's side of the entity. Distance is
                // floored at 0.05 to avoid dividing by zero.
                val dx = plX - entX
                val dz = plZ - entZ
                val distXZ = Math.sqrt(dx * dx + dz * dz).coerceAtLeast(0.05)
                val dirX = dx / distXZ
                val dirZ = dz / distXZ
                val perpX = -dirZ
                val perpZ = dirX

                // Scales with entity width: width 1.0 gives 1.35, bounded to 0.75..2.0.
                val hoverDist = (scanEntity.bbWidth * 0.7 + 0.65).coerceIn(0.75, 2.0)

                val bobY = Math.sin(time * 0.16) * 0.08
                val bobSide = Math.cos(time * 0.1) * 0.12

                // Track dynamic target position to stabilize pivot
                animState.scanTargetX = entX + dirX * hoverDist + perpX * bobSide
                // The hover point sits at 65% of the entity's height (at least 0.4), plus 0.15,
                // plus a slow bob.
                animState.scanTargetY = entY + (scanEntity.bbHeight * 0.65).coerceAtLeast(0.4) + 0.15 + bobY
                animState.scanTargetZ = entZ + dirZ * hoverDist + perpZ * bobSide

                // Vector from the hover point to the entity's mid-height, used to aim the Rotom at
                // it.
                val toPokeX = entX - animState.scanTargetX
                val toPokeY = (entY + scanEntity.bbHeight * 0.5) - animState.scanTargetY
                val toPokeZ = entZ - animState.scanTargetZ

                animState.scanWorldYaw = (Mth.atan2(toPokeZ, toPokeX) * (180.0 / Math.PI)).toFloat() - 90f
                // Pitch uses hoverDist as the horizontal leg and is clamped to ±40°. Roll is a
                // separate slow wobble.
                animState.scanWorldPitch = -(Math.atan2(toPokeY, hoverDist) * (180.0 / Math.PI)).toFloat().coerceIn(-40f, 40f)
                animState.scanWorldRoll = (Math.sin(time * 0.22) * 12.0).toFloat()
            }

            // ── 4.0s-Step Pattern Choreography engine ──────────────────
            val activeAnchor = animState.lastAnchor
            var targetDanceWorldX = 0.0
            var targetDanceWorldY = 0.0
            var targetDanceWorldZ = 0.0
            // Without an anchor the dance targets stay unused, and rotWorldYaw falls back to the
            // body yaw.
            var rotWorldYaw = bodyYaw
            var rotPitch = 0f
            var rotRoll = 0f

            if (activeAnchor != null) {
                val participants = activeAnchor.participants
                // At least two slots are assumed. A player not listed in participants takes slot
                // 0.
                val n = participants.size.coerceAtLeast(2)
                val pIndex = participants.indexOf(player.uuid).takeIf { it >= 0 } ?: 0
                // Slots are evenly spaced: three participants sit at 0°, 120° and 240°. side
                // alternates +1 and -1 by slot parity to mirror motions.
                val playerAngle = 2.0 * Math.PI * pIndex / n
                val side = if (pIndex % 2 == 0) 1.0 else -1.0

                // Spacing grows with the number of participants
                val radius = if (n <= 2) 0.42 else (0.42 + 0.08 * (n - 2)).coerceAtMost(0.85)
                // Radius is 0.42 for up to two players and grows 0.08 per extra player, capped at
                // 0.85. Four players give 0.58; eight would give 0.90, so they get 0.85.
                val cosA = Math.cos(playerAngle)
                val sinA = Math.sin(playerAngle)

                // The slot position is expressed in the anchor's own basis: angle 0 lies along
                // perp and 90° along dir.
                val baseDesignatedX = (activeAnchor.perpX * cosA + activeAnchor.dirX * sinA) * radius
                val baseDesignatedZ = (activeAnchor.perpZ * cosA + activeAnchor.dirZ * sinA) * radius

                // Persistent central-facing orientation
                fun worldFacingYaw(wx: Double, wz: Double): Float {
                    // Same yaw convention as the gaze code: atan2 in degrees minus 90, so +Z is 0.
                    return (Mth.atan2(wz, wx) * (180.0 / Math.PI)).toFloat() - 90f
                }

                // Negating the slot offset makes the resting yaw face the formation center.
                val baseWorldYaw = worldFacingYaw(-baseDesignatedX, -baseDesignatedZ)

                // Timing comes from world game time since the session start, so every client
                // computes the same step. Negative elapsed time is clamped to 0.
                val elapsedTicks = (player.level().gameTime - activeAnchor.startGameTime).coerceAtLeast(0L)
                val sessionSec = (elapsedTicks + partialTick) / 20.0
                // For example, 170 ticks plus 0.5 partial is 8.525 s, which is step 2 at phaseTime
                // 0.525.
                val stepIndex = (sessionSec / PHASE_DURATION_SEC).toInt()
                val phaseTime = (sessionSec % PHASE_DURATION_SEC).toFloat() // 0.0 to 4.0 seconds

                val currentPhase = selectPhaseForStep(activeAnchor.patternSeed, stepIndex)

                // Smooth envelope to ease in/out of formation positions
                val blend = if (phaseTime < 0.45f) {
                    val b = (phaseTime / 0.45f).coerceIn(0f, 1f)
                    b * b * (3f - 2f * b)
                } else if (phaseTime > 3.55f) {
                    val b = ((4.0f - phaseTime) / 0.45f).coerceIn(0f, 1f)
                    b * b * (3f - 2f * b)
                } else 1f

                var offX = baseDesignatedX
                var offY = 0.0
                var offZ = baseDesignatedZ
                var yawOff = baseWorldYaw
                var pitOff = 0f
                var rolOff = 0f

                when (currentPhase) {
                    0 -> { // Phase 0: Elegant Orbit Path
                        // One full orbit per step, starting at the player's own slot angle, so
                        // participants stay evenly spaced. Yaw turns toward the tangent, with a
                        // constant bank into the curve.
                        val angle = (phaseTime / PHASE_DURATION_SEC) * 2.0 * Math.PI + playerAngle
                        val coso = Math.cos(angle)
                        val sino = Math.sin(angle)
                        offX = (activeAnchor.perpX * coso + activeAnchor.dirX * sino) * radius
                        offZ = (activeAnchor.perpZ * coso + activeAnchor.dirZ * sino) * radius
                        offY = Math.sin(angle * 2.0) * 0.06 * blend
                        // Seamless smooth tracking yaw spinning
                        val tanWx = -activeAnchor.perpX * sino + activeAnchor.dirX * coso
                        val tanWz = -activeAnchor.perpZ * sino + activeAnchor.dirZ * coso
                        val worldYaw = worldFacingYaw(tanWx, tanWz)
                        yawOff = baseWorldYaw + Mth.wrapDegrees(worldYaw - baseWorldYaw) * blend
                        // Graceful swoop banking into the curve turn
                        rolOff = -20f * blend
                        pitOff = (Math.cos(angle * 2.0) * 6.0).toFloat() * blend
                    }
                    1 -> { // Phase 1: Somersault Flip Jump
                        // Two flips per step, on a 2 s cycle: a 0.3 s dip, a 1.35 s jump and flip,
                        // and a 0.35 s settle. This phase ignores blend, so the flip runs at full
                        // strength.
                        val subTime = phaseTime % 2.0f
                        // Offsets are retained at the base position
                        offX = baseDesignatedX
                        offZ = baseDesignatedZ
                        yawOff = baseWorldYaw
                        if (subTime < 0.3f) {
                            // Crouch dip
                            val dip = subTime / 0.3f
                            offY = -Mth.sin(dip * Mth.PI) * 0.05
                            pitOff = -Mth.sin(dip * Mth.PI) * 14.0f
                        } else if (subTime < 1.65f) {
                            // Forward somersault flip with a slight wobble
                            val jp = (subTime - 0.3f) / 1.35f
                            val sjp = jp * jp * (3f - 2f * jp)
                            offY = Mth.sin(jp * Mth.PI) * 0.38
                            // The smoothstepped jump progress drives a full 360° pitch turn, and
                            // the roll wobble direction alternates by slot parity.
                            pitOff = sjp * 360.0f
                            rolOff = Mth.sin(jp * Mth.PI * 2f) * 14.0f * (if (pIndex % 2 == 0) 1f else -1f)
                        } else {
                            // Smooth stabilization touchdown
                            val lp = (subTime - 1.65f) / 0.35f
                            offY = -Mth.sin(lp * Mth.PI) * 0.03
                        }
                    }
                    2 -> { // Phase 2: Figure-eight lemniscate weave
                        // A Lissajous path with cos(a) on the perp axis and sin(2a) on the dir
                        // axis, which traces a figure eight. blend lerps it in from and back out
                        // to the slot.
                        val angle = (phaseTime / PHASE_DURATION_SEC) * 2.0 * Math.PI + playerAngle
                        val cosA_figure = Math.cos(angle) * (radius * 1.2)
                        val sinA_figure = Math.sin(2.0 * angle) * (radius * 0.85)
                        val figureX = activeAnchor.perpX * cosA_figure + activeAnchor.dirX * sinA_figure
                        val figureZ = activeAnchor.perpZ * cosA_figure + activeAnchor.dirZ * sinA_figure
                        offX = Mth.lerp(blend.toDouble(), baseDesignatedX, figureX)
                        offZ = Mth.lerp(blend.toDouble(), baseDesignatedZ, figureZ)
                        offY = Math.cos(2.0 * angle) * 0.09 * side * blend

                        // Derivative of the figure-eight path. Heading follows the direction of
                        // motion.
                        val vx = -Math.sin(angle) * (radius * 1.2)
                        val vz = 2.0 * Math.cos(2.0 * angle) * (radius * 0.85)
                        val dynamicWx = activeAnchor.perpX * vx + activeAnchor.dirX * vz
                        val dynamicWz = activeAnchor.perpZ * vx + activeAnchor.dirZ * vz
                        val worldYaw = worldFacingYaw(dynamicWx, dynamicWz)
                        yawOff = baseWorldYaw + Mth.wrapDegrees(worldYaw - baseWorldYaw) * blend

                        rolOff = (Math.sin(2.0 * angle) * 24.0).toFloat() * blend
                        pitOff = (-Math.sin(2.0 * angle) * 10.0 * side).toFloat() * blend
                    }
                    3 -> { // Phase 3: Rising Helical Corkscrew Spiral
                        // Two revolutions per step (4π). Height peaks at 0.38 mid-step, while the
                        // radius shrinks by up to 30%.
                        val angle = (phaseTime / PHASE_DURATION_SEC) * 4.0 * Math.PI + playerAngle
                        val heightWave = Math.sin((phaseTime / PHASE_DURATION_SEC) * Math.PI)
                        val spiralRad = radius * (1.0 - heightWave * 0.3)
                        val coso = Math.cos(angle)
                        val sino = Math.sin(angle)
                        offX = (activeAnchor.perpX * coso + activeAnchor.dirX * sino) * spiralRad
                        offZ = (activeAnchor.perpZ * coso + activeAnchor.dirZ * sino) * spiralRad
                        offY = heightWave * 0.38 * blend

                        val tanWx = -activeAnchor.perpX * sino + activeAnchor.dirX * coso
                        val tanWz = -activeAnchor.perpZ * sino + activeAnchor.dirZ * coso
                        val worldYaw = worldFacingYaw(tanWx, tanWz)
                        yawOff = baseWorldYaw + Mth.wrapDegrees(worldYaw - baseWorldYaw) * blend
                        // Pitch sweeps from -18° to +18° across the step.
                        pitOff = (-Math.cos((phaseTime / PHASE_DURATION_SEC) * Math.PI) * 18.0).toFloat() * blend
                        rolOff = -22f * blend
                    }
                    4 -> { // Phase 4: Energetic Pulsing Hop Dance
                        // sin has a 1 s period, and abs gives two hops per second. Height is jump²
                        // × 0.24.
                        val cycle = phaseTime * Mth.PI * 2f
                        val jump = Math.abs(Mth.sin(cycle))
                        offY = (jump * jump * 0.24f * blend).toDouble()
                        // Sideways sway along the formation tangent
                        val perpXleft = -sinA
                        val perpZleft = cosA
                        val hopCurve = Math.sin(phaseTime * Math.PI * 2.0) * 0.15 * side * blend
                        val swayX = activeAnchor.perpX * perpXleft + activeAnchor.dirX * perpZleft
                        val swayZ = activeAnchor.perpZ * perpXleft + activeAnchor.dirZ * perpZleft
                        offX = baseDesignatedX + swayX * hopCurve
                        offZ = baseDesignatedZ + swayZ * hopCurve
                        yawOff = baseWorldYaw
                        rolOff = Mth.sin(cycle) * 20.0f * side.toFloat() * blend
                        pitOff = (-jump * 16.0f) * blend
                    }
                    5 -> { // Phase 5: Focus Swoop & Blur Spin Strike
                        // The first 2 s swoop toward the center, down to 28% of the radius at 1 s
                        // and back out. Then a spin lasts 1.65 s, and the final 0.35 s holds the
                        // finished spin because spinP is clamped.
                        if (phaseTime < 2.0f) {
                            // Swoop inward fast to target center
                            val p = phaseTime / 2.0f
                            val inward = Math.sin((p * Math.PI)) // approaches target and leaves center area symmetrically
                            val approachR = radius * (1.0 - inward * 0.72)
                            offX = (activeAnchor.perpX * cosA + activeAnchor.dirX * sinA) * approachR
                            offZ = (activeAnchor.perpZ * cosA + activeAnchor.dirZ * sinA) * approachR
                            offY = inward * 0.08
                            yawOff = baseWorldYaw
                            rolOff = (inward * 22.0 * side).toFloat()
                            pitOff = (-inward * 10.0).toFloat()
                        } else {
                            // Fast 360-degree propeller spin beside central package
                            val p = (phaseTime - 2.0f) / 1.65f
                            val spinP = p.coerceIn(0f, 1f)
                            val smoothSpin = spinP * spinP * (3f - 2f * spinP)
                            offX = baseDesignatedX
                            offZ = baseDesignatedZ
                            offY = Math.sin(spinP * Math.PI) * 0.18
                            // One full turn, clockwise or counter-clockwise depending on slot
                            // parity.
                            yawOff = baseWorldYaw + smoothSpin * 360f * side.toFloat()
                            rolOff = (Math.sin(spinP * Math.PI * 2.0) * 12.0 * side).toFloat()
                        }
                    }
                    6 -> { // Phase 6: Lazy Loop Pendulum Float
                        // One pendulum swing along dir per step, with a height of (1 − cos) × 0.12
                        // peaking at 0.24 at 2 s. Separately, a 360° roll runs in each 2 s half,
                        // between 0.25 s and 1.65 s.
                        val angle = (phaseTime / PHASE_DURATION_SEC) * 2.0 * Math.PI
                        val swing = Math.sin(angle) * 0.14 * side * blend
                        offX = baseDesignatedX + activeAnchor.dirX * swing
                        offZ = baseDesignatedZ + activeAnchor.dirZ * swing
                        offY = (1.0 - Math.cos(angle)) * 0.12 * blend
                        yawOff = baseWorldYaw
                        // Nice gentle roll loops twice
                        val subTime = phaseTime % 2.0f
                        if (subTime in 0.25f..1.65f) {
                            val rp = (subTime - 0.25f) / 1.4f
                            val sr = rp * rp * (3f - 2f * rp)
                            rolOff = sr * 360.0f * (if (pIndex % 2 == 0) 1f else -1f)
                        }
                    }
                    else -> { // Phase 7: Frenzied "Angry Hornet" Swoops
                        // The angle advances π per second. The slot radius breathes ±22% while a
                        // faster wiggle runs along dir.
                        val angle = phaseTime * Math.PI
                        val frequencyShift = Math.sin(angle * 1.5) * 0.22 * blend
                        val erraticMove = Math.cos(angle * 3.0) * 0.1 * side * blend
                        offX = baseDesignatedX * (1.0 + frequencyShift) + activeAnchor.dirX * erraticMove
                        offZ = baseDesignatedZ * (1.0 + frequencyShift) + activeAnchor.dirZ * erraticMove
                        offY = Math.abs(Math.sin(angle * 3.0)) * 0.14 * blend
                        yawOff = baseWorldYaw + (Math.cos(angle * 1.5) * 28.0 * side * blend).toFloat()
                        rolOff = (-Math.cos(angle * 1.5) * 20.0 * blend).toFloat()
                        pitOff = (-Math.sin(angle * 3.0) * 10.0 * blend).toFloat()
                    }
                }

                // The formation offset is added to the anchor center to give the dance target in
                // world coordinates.
                targetDanceWorldX = activeAnchor.anchorX + offX
                targetDanceWorldY = activeAnchor.anchorY + offY
                targetDanceWorldZ = activeAnchor.anchorZ + offZ
                rotWorldYaw = yawOff
                rotPitch = pitOff
                rotRoll = rolOff
            }

            // ── Camera space conversions & Render Output ───────────────
            poseStack.pushPose()
            // The first-person pass always draws in world space. Otherwise world space is used
            // only while isRenderingWorld is set and the pose matrix's m00 magnitude is below 3;
            // all other cases use the model-space branch.
            val inWorldSpace = isFirstPersonPass || (isRenderingWorld && Math.abs(poseStack.last().pose().m00()) < 3.0f)

            if (inWorldSpace) {
                val cam = mc.gameRenderer.mainCamera
                val camPos = cam.position

                val camNormPos = Vector3f()
                var idleWorldYaw = 0f
                var baseModelScale = 0f

                val plX = Mth.lerp(partialTick.toDouble(), player.xOld, player.x)
                // Reference point at eye height, interpolated for this frame.
                val plY = Mth.lerp(partialTick.toDouble(), player.yOld, player.y) + player.getEyeHeight(player.pose)
                val plZ = Mth.lerp(partialTick.toDouble(), player.zOld, player.z)

                var yaw: Float
                var pitch: Float

                // The local player uses the camera's rotation, flipped 180° with pitch negated for
                // the front view. Remote players use their interpolated head rotation.
                if (isLocalPlayer) {
                    // Front view looks back at the player, so flip the camera direction
                    if (mc.options.cameraType == CameraType.THIRD_PERSON_FRONT) {
                        yaw = cam.yRot - 180f
                        pitch = -cam.xRot
                    } else {
                        yaw = cam.yRot
                        pitch = cam.xRot
                    }
                } else {
                    yaw = Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot)
                    pitch = Mth.lerp(partialTick, player.xRotO, player.xRot)
                }

                val yRad = Math.toRadians(yaw.toDouble())
                val pRad = Math.toRadians(pitch.toDouble())

                val cosP = Mth.cos(pRad.toFloat())
                val sinP = Mth.sin(pRad.toFloat())
                val cosY = Mth.cos(yRad.toFloat())
                val sinY = Mth.sin(yRad.toFloat())

                // Standard Minecraft view vector: yaw 0 and pitch 0 give (0, 0, 1). The up vector
                // below stays perpendicular to it for any pitch.
                val facingX = (-sinY * cosP).toDouble()
                val facingY = (-sinP).toDouble()
                val facingZ = (cosY * cosP).toDouble()

                val upX = (-sinY * sinP).toDouble()
                val upY = (cosP).toDouble()
                val upZ = (cosY * sinP).toDouble()

                val upOffset = 0.25f
                // The open pose sits 0.58 in front of the eyes, closing to 0.5 as horizontal mode
                // eases in, and 0.25 along the view's up vector.
                val faceDist = if (hProg > 0.001f) Mth.lerp(hProg, 0.58f, 0.5f) else 0.58f

                val openWx = plX + facingX * faceDist + upX * upOffset
                val openWy = plY + facingY * faceDist + upY * upOffset
                val openWz = plZ + facingZ * faceDist + upZ * upOffset

                // World positions are turned into offsets from the camera, the frame used once the
                // pose is reset below.
                val openCamSpaceX = (openWx - camPos.x).toFloat()
                val openCamSpaceY = (openWy - camPos.y).toFloat()
                val openCamSpaceZ = (openWz - camPos.z).toFloat()

                if (isFirstPersonPass) {
                    val camYaw = mc.gameRenderer.mainCamera.yRot
                    val camPitch = mc.gameRenderer.mainCamera.xRot

                    // During dialogue the anchor tracks 4° off the camera yaw. Otherwise it sits
                    // 55% of the way from body to camera: body 0 and camera 100 give 55.
                    val targetAnchorYaw = if (dialogueT > 0.001f) {
                        camYaw - 4f
                    } else {
                        val catchUp = 0.55f
                        bodyYaw + Mth.wrapDegrees(camYaw - bodyYaw) * catchUp
                    }

                    if (animState.fpCompanionYaw.isNaN()) {
                        animState.fpCompanionYaw = targetAnchorYaw
                    } else {
                        val anchorDiff = Mth.wrapDegrees(targetAnchorYaw - animState.fpCompanionYaw)
                        val followSpeed = if (dialogueT > 0.001f) 4.5f else TRANSITION_SPEED
                        animState.fpCompanionYaw += anchorDiff * (dt * followSpeed).coerceIn(0f, 1f)

                        // Keeps the companion within ±105° of the view (±35° during dialogue).
                        // Camera 200 with companion 50 gives a difference of 150, clamped to 105,
                        // so the companion moves to 95.
                        val maxYawRestriction = if (dialogueT > 0.001f) 35f else 105f
                        val camCenterDiff = Mth.wrapDegrees(camYaw - animState.fpCompanionYaw)
                        val clampedCamCenterDiff = camCenterDiff.coerceIn(-maxYawRestriction, maxYawRestriction)
                        animState.fpCompanionYaw = camYaw - clampedCamCenterDiff
                    }

                    val yRad = Math.toRadians(animState.fpCompanionYaw.toDouble())

                    // The pair named left equals the horizontal view direction for fpCompanionYaw.
                    // The pair named front is that vector turned 90°, the same vector the in-front
                    // code below calls right.
                    val leftX = -Math.sin(yRad)
                    val leftZ = Math.cos(yRad)
                    val frontX = -Math.cos(yRad)
                    val frontZ = -Math.sin(yRad)

                    // The idle first-person spot lies mostly out of view. The dialogue spot is
                    // nearer and higher, with the talk sway and bob folded in.
                    val offscreenOffsetLeft = -0.32f
                    val offscreenOffsetFront = 0.82f
                    val offscreenOffsetDown = -0.46f

                    val inFrontOffsetLeft = 0.46f
                    val inFrontOffsetFront = 0.28f + talkSway
                    val inFrontOffsetDown = 0.18f + talkBob

                    // Smoothstep is applied again to the already smoothed dialogue weight, giving
                    // a softer start and stop.
                    val dCurve = dialogueT * dialogueT * (3f - 2f * dialogueT)
                    val baseLeft = Mth.lerp(dCurve, offscreenOffsetLeft, inFrontOffsetLeft)
                    val baseFront = Mth.lerp(dCurve, offscreenOffsetFront, inFrontOffsetFront)
                    val baseDown = Mth.lerp(dCurve, offscreenOffsetDown, inFrontOffsetDown)

                    // Dismissal pushes the spot past the idle position before the Rotom leaves the
                    // view.
                    val xLeft = Mth.lerp(dismissCurve, baseLeft, offscreenOffsetLeft - 0.2f)
                    val xFront = Mth.lerp(dismissCurve, baseFront, offscreenOffsetFront + 0.35f)
                    val xDown = Mth.lerp(dismissCurve, baseDown, offscreenOffsetDown - 0.15f)

                    val idleCamXSpace = (leftX * xLeft + frontX * xFront).toFloat()
                    // The down offset is used directly as the camera-relative Y, without rotation.
                    val idleCamYSpace = xDown
                    val idleCamZSpace = (leftZ * xLeft + frontZ * xFront).toFloat()

                    camNormPos.set(
                        Mth.lerp(t, idleCamXSpace, openCamSpaceX),
                        Mth.lerp(t, idleCamYSpace, openCamSpaceY),
                        Mth.lerp(t, idleCamZSpace, openCamSpaceZ)
                    )

                    // Idle first-person yaw has three cases. If the gaze target is a neighbour or
                    // fixed, and no dialogue is running, it is body-relative. During dialogue it
                    // faces back toward the camera. Otherwise it trails the companion anchor,
                    // flipped 180° when inverted.
                    val idleFpWorldYaw = if (((nearbyPlayer != null && autoAdjust) || !autoAdjust) && dialogueT <= 0.001f) {
                        bodyYaw + (finalYaw - YAW_FACING_FRONT)
                    } else if (dialogueT > 0.001f) {
                        camYaw - 165f + (idleSwayYaw * 0.3f) - exitYaw
                    } else {
                        val invertOffset = if (invertDir) 180f else 0f
                        animState.fpCompanionYaw - 145f + invertOffset + idleSwayYaw
                    }
                    val openFpWorldYaw = yaw

                    // The yaw blends toward the view yaw as the phone opens, taking the short way
                    // around.
                    idleWorldYaw = idleFpWorldYaw + Mth.wrapDegrees(openFpWorldYaw - idleFpWorldYaw) * t

                    // The first-person model starts at 55% size and grows to full size as any of
                    // open, social, scan or dialogue takes over.
                    val actualScale = maxOf(t, socialT, scanT, dialogueT)
                    val fpScaleMod = Mth.lerp(actualScale, 0.55f, 1.0f)
                    baseModelScale = 0.9375f * player.scale * fpScaleMod
                } else {
                    // Third-person path: the shoulder point is pushed through the current pose to
                    // get its camera-relative position, then blended toward the open spot.
                    poseStack.last().pose().transformPosition(X_SHOULDER + hoverX, posY, Z_SHOULDER + effectiveLagZ + hoverZ, camNormPos)
                    camNormPos.set(
                        Mth.lerp(t, camNormPos.x, openCamSpaceX),
                        Mth.lerp(t, camNormPos.y, openCamSpaceY),
                        Mth.lerp(t, camNormPos.z, openCamSpaceZ)
                    )

                    idleWorldYaw = bodyYaw + (finalYaw - YAW_FACING_FRONT)

                    idleWorldYaw += Mth.wrapDegrees(yaw - idleWorldYaw) * t
                    baseModelScale = 0.9375f * player.scale
                }

                val plFootY = Mth.lerp(partialTick.toDouble(), player.yOld, player.y)
                // The in-front dialogue spot is built from the unsmoothed body rotation yRot.
                val plYawRad = Math.toRadians(player.yRot.toDouble())
                val facX = -Math.sin(plYawRad)
                val facZ = Math.cos(plYawRad)
                val rightX = -Math.cos(plYawRad)
                val rightZ = -Math.sin(plYawRad)

                // Dialogue spot: 0.95 ahead and 0.18 along the sideways vector, at 88% of eye
                // height with a small bob, turned to face the player's eyes.
                val inFront = 0.95
                val inRight = 0.18

                val inFrontWx = plX + facX * inFront + rightX * inRight
                val inFrontWy = plFootY + player.getEyeHeight() * 0.88 + Math.sin(time * 0.15) * 0.04
                val inFrontWz = plZ + facZ * inFront + rightZ * inRight

                val eyeY = plFootY + player.getEyeHeight()

                val toEyeX = plX - inFrontWx
                val toEyeY = eyeY - inFrontWy
                val toEyeZ = plZ - inFrontWz

                val distXZ = Math.sqrt(toEyeX * toEyeX + toEyeZ * toEyeZ).coerceAtLeast(0.05)
                val dwYaw = (Mth.atan2(toEyeZ, toEyeX) * (180.0 / Math.PI)).toFloat() - 90f
                val dwPitch = -(Math.atan2(toEyeY, distXZ) * (180.0 / Math.PI)).toFloat() + talkPitch
                val dwRoll = talkRoll

                val camInFrontX = (inFrontWx - camPos.x).toFloat()
                val camInFrontY = (inFrontWy - camPos.y).toFloat()
                val camInFrontZ = (inFrontWz - camPos.z).toFloat()

                // The dance target replaces the idle position only while an anchor is remembered.
                // socialT then blends between them.
                val tX = if (activeAnchor != null) (targetDanceWorldX - camPos.x).toFloat() else camNormPos.x
                val tY = if (activeAnchor != null) (targetDanceWorldY - camPos.y).toFloat() else camNormPos.y
                val tZ = if (activeAnchor != null) (targetDanceWorldZ - camPos.z).toFloat() else camNormPos.z

                val combinedX = Mth.lerp(socialT, camNormPos.x, tX)
                val combinedY = Mth.lerp(socialT, camNormPos.y, tY)
                val combinedZ = Mth.lerp(socialT, camNormPos.z, tZ)

                val tScanX = (animState.scanTargetX - camPos.x).toFloat()
                val tScanY = (animState.scanTargetY - camPos.y).toFloat()
                val tScanZ = (animState.scanTargetZ - camPos.z).toFloat()

                // The scan flight arcs up to 0.42 and banks up to 14° at its midpoint, scanT =
                // 0.5. Both fall back to 0 at either end.
                val flyArcUp = (Math.sin(scanT * Math.PI) * 0.42).toFloat()
                val flyBank = (Math.sin(scanT * Math.PI) * 14.0).toFloat()

                val postScanX = Mth.lerp(scanT, combinedX, tScanX)
                val postScanY = Mth.lerp(scanT, combinedY, tScanY) + flyArcUp
                val postScanZ = Mth.lerp(scanT, combinedZ, tScanZ)

                // While dismissing, the Rotom retreats from the dialogue spot toward the idle
                // spot, rising up to 0.3 at the midpoint.
                val dFlyArc = if (dismissT > 0f) (Math.sin(dismissCurve * Math.PI) * 0.3).toFloat() else 0f
                val retractX = if (dismissT > 0f) Mth.lerp(dismissCurve, camInFrontX, camNormPos.x) else camInFrontX
                val retractY = (if (dismissT > 0f) Mth.lerp(dismissCurve, camInFrontY, camNormPos.y) else camInFrontY) + dFlyArc
                val retractZ = if (dismissT > 0f) Mth.lerp(dismissCurve, camInFrontZ, camNormPos.z) else camInFrontZ

                // The first-person pass skips this dialogue blend, because its idle offsets
                // already move toward the dialogue spot.
                val finalX = if (isFirstPersonPass) postScanX else Mth.lerp(dialogueT, postScanX, retractX)
                val finalY = if (isFirstPersonPass) postScanY else Mth.lerp(dialogueT, postScanY, retractY)
                val finalZ = if (isFirstPersonPass) postScanZ else Mth.lerp(dialogueT, postScanZ, retractZ)

                // Rotations are layered in the same order as position: idle, then social, then
                // scan. Each step takes the short way through wrapDegrees.
                val targetSocialYaw = if (activeAnchor != null) idleWorldYaw + Mth.wrapDegrees(rotWorldYaw - idleWorldYaw) * socialT else idleWorldYaw
                val targetScanYaw = targetSocialYaw + Mth.wrapDegrees(animState.scanWorldYaw - targetSocialYaw) * scanT
                val targetScanPitch = Mth.lerp(scanT, Mth.lerp(socialT, finalPitch, rotPitch), animState.scanWorldPitch)

                // Horizontal mode rolls 90°, and that roll fades as the scan takes over.
                val personalCarryBank = hProg * 90f
                val targetScanRoll = Mth.lerp(scanT, Mth.lerp(socialT, finalRoll, rotRoll), animState.scanWorldRoll) + flyBank + personalCarryBank * (1f - scanT)

                val dYaw = if (dismissT > 0f) dwYaw + Mth.wrapDegrees(idleWorldYaw - dwYaw) * dismissCurve else dwYaw

                val worldYaw = if (isFirstPersonPass) {
                    targetScanYaw
                } else {
                    targetScanYaw + Mth.wrapDegrees(dYaw - targetScanYaw) * dialogueT
                }

                // Pitch goes to the view pitch as the phone opens. During dialogue, first person
                // adds talk and exit pitch, while third person blends toward the face-the-eyes
                // pitch.
                val freshWorldPitch = Mth.lerp(t, targetScanPitch, pitch)
                val freshWorldPitchInternal = if (isFirstPersonPass) {
                    if (dialogueT > 0.001f) targetScanPitch + talkPitch + exitPitch else freshWorldPitch
                } else {
                    if (dialogueT > 0.001f) Mth.lerp(dialogueT, targetScanPitch, dwPitch) else freshWorldPitch
                }

                // Dismissal adds a roll bump peaking at 20° halfway through.
                val dRoll = if (dismissT > 0f) (dwRoll + (Math.sin(dismissT * Math.PI) * 20.0).toFloat()) else dwRoll
                val freshWorldRoll = if (isFirstPersonPass) {
                    targetScanRoll + talkRoll + exitRoll
                } else {
                    Mth.lerp(dialogueT, targetScanRoll, dRoll)
                }

                // Discards the incoming pose and normal matrices. The translation below is then
                // taken directly as a camera-relative world offset; the surrounding push/pop keeps
                // this from reaching later draws.
                poseStack.last().pose().identity()
                poseStack.last().normal().identity()

                poseStack.translate(finalX.toDouble(), finalY.toDouble(), finalZ.toDouble())

                poseStack.mulPose(Axis.YP.rotationDegrees(180f - worldYaw))

                // This mirrored scale and the final scale after the rotations frame the Rotom's
                // own tilt, bank and yaw in the model orientation used by the item renderer.
                poseStack.scale(-baseModelScale, -baseModelScale, baseModelScale)

                // Walking tilt and bank fade whenever social, scan, dialogue or horizontal mode is
                // active. Bank is skipped entirely when it is exactly 0.
                val combinedTiltPitch = (effectiveTilt + jumpTiltPitch) * (1f - maxOf(socialT, scanT, dialogueT, hProg))
                if (combinedTiltPitch > 0.01f || combinedTiltPitch < -0.01f) {
                    poseStack.mulPose(Axis.XP.rotationDegrees(combinedTiltPitch))
                }

                val effectiveBankRoll = effectiveBank * (1f - maxOf(socialT, scanT, dialogueT, hProg))
                if (effectiveBankRoll != 0f) {
                    poseStack.mulPose(Axis.ZP.rotationDegrees(effectiveBankRoll))
                }

                // The 15° resting yaw offset fades to 0 as the phone opens.
                val actYaw = if (t > 0.001f) Mth.lerp(t, YAW_FACING_FRONT, 0f) else YAW_FACING_FRONT
                poseStack.mulPose(Axis.YP.rotationDegrees(actYaw))
                poseStack.mulPose(Axis.XP.rotationDegrees(freshWorldPitchInternal))
                poseStack.mulPose(Axis.ZP.rotationDegrees(freshWorldRoll))

                poseStack.scale(1f * SCALE, -1f * SCALE, -1f * SCALE)
            } else {
                // Model-space path: the shoulder offsets are applied in the player model's frame
                // with the local gaze angles, and horizontal mode rolls up to 90°.
                poseStack.translate(posX, posY, posZ)
                poseStack.mulPose(Axis.YP.rotationDegrees(finalYaw))
                poseStack.mulPose(Axis.XP.rotationDegrees(finalPitch))
                val effectivePaperdollRoll = finalRoll + if (hProg > 0.001f) hProg * 90f else 0f
                poseStack.mulPose(Axis.ZP.rotationDegrees(effectivePaperdollRoll))
                poseStack.scale(1f * SCALE, -1f * SCALE, -1f * SCALE)
            }

            mc.itemRenderer.render(smartphoneStack, ItemDisplayContext.NONE, false, poseStack, bufferSource, packedLight, OverlayTexture.NO_OVERLAY, bakedModel)

            // Accessories are drawn in the Rotom's final pose. Their offsets differ from the
            // selfie branch only in height.
            val accessory = SmartphoneHelper.getRotomAccessory(smartphoneStack)
            if (accessory != null) {
                val accessoryItem = SmartphoneHelper.createAccessoryStackFromPhone(smartphoneStack)
                if (accessoryItem != null) {
                    val accModel = mc.itemRenderer.getModel(accessoryItem, player.level(), player, 0)
                    poseStack.pushPose()
                    if (accessory == "bow") {
                        poseStack.translate(0.096, -0.016, 0.065)
                        poseStack.scale(0.22f, 0.22f, 0.22f)
                        poseStack.mulPose(Axis.ZP.rotationDegrees(-18f))
                    } else {
                        poseStack.translate(0.0, -0.24, 0.065)
                        poseStack.scale(0.22f, 0.22f, 0.22f)
                    }
                    mc.itemRenderer.render(accessoryItem, ItemDisplayContext.NONE, false, poseStack, bufferSource, packedLight, OverlayTexture.NO_OVERLAY, accModel)
                    poseStack.popPose()
                }
            }

            // Balances the push made before the world/model choice, so the caller's pose stack is
            // unchanged.
            poseStack.popPose()
        }

        /**
         * Shared formation description. It holds the anchor center, the dir and perp horizontal
         * basis (default +X and +Z), the seed for phase shuffling, and the start game time that
         * all clients count steps from.
         */
        data class SocialAnchor(
            val sessionId: UUID,
            val participants: List<UUID>,
            var anchorX: Double = 0.0,
            var anchorY: Double = 0.0,
            var anchorZ: Double = 0.0,
            var dirX: Double = 1.0,
            var dirZ: Double = 0.0,
            var perpX: Double = 0.0,
            var perpZ: Double = 1.0,
            var patternSeed: Int = 1,
            var startGameTime: Long = 0L,
            var endTimeMs: Long = 0L,
            var lastActiveTime: Long = 0L
        ) {
            /**
             * An empty participant list falls back to the session id.
             */
            fun getLeaderUuid(): UUID = participants.firstOrNull() ?: sessionId
        }
    }
}
