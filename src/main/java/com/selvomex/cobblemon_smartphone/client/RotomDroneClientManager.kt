/*
 * Runs a client-side flying camera drone. Activation places a small box just in front of the
 * player's eyes, and each tick moves it from the movement keys with smoothed velocity, block
 * collision, optional fluid avoidance and a leash to the player's eyes. Position and rotation go
 * to the server in throttled packets. The local flight state lives in this singleton's private
 * fields: activate sets them, tick advances them, deactivate and reset clear them, and renderers
 * read the prev/current pairs through the interpolation getters. Other players' drones arrive
 * through handleServerSync and are eased toward their last reported target each tick.
 */
package com.selvomex.cobblemon_smartphone.client

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.client.gui.SocialComposeScreen
import com.selvomex.cobblemon_smartphone.client.scanner.ScannerManager
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.item.SmartphoneItem
import com.selvomex.cobblemon_smartphone.network.packet.RotomDroneStatePacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomDroneStatePacket
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.ChatFormatting
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceKey
import net.minecraft.util.Mth
import net.minecraft.world.entity.Entity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

object RotomDroneClientManager {
    /**
     * Half the edge of the collision cube, so the drone is a 0.48-block cube centred on pos.
     */
    private const val DRONE_HALF_SIZE = 0.24
    /**
     * Fraction of the gap to the target velocity closed per tick: from rest with a target of 0.45,
     * velocity goes 0.162, then about 0.266.
     */
    private const val ACCEL_LERP = 0.36
    /**
     * With the default base speed of 0.45, sprinting gives about 0.74 blocks per tick.
     */
    private const val SPRINT_MULTIPLIER = 1.65

    private var active = false
    private var droneDimension: ResourceKey<Level>? = null
    /**
     * prevPos holds the previous tick's position so rendering can blend between ticks; activate
     * sets both to the same point so the first frame does not streak.
     */
    private var prevPos: Vec3 = Vec3.ZERO
    private var pos: Vec3 = Vec3.ZERO
    private var vel: Vec3 = Vec3.ZERO
    private var prevYaw = 0f
    private var yaw = 0f
    private var prevPitch = 0f
    private var pitch = 0f

    private var activeColor: SmartphoneColor = SmartphoneColor.RED
    /**
     * Used, together with activeColor, to build a fallback compose draft when a photo finishes
     * without one.
     */
    private var activeStack: ItemStack? = null
    private var photoDraft: SocialPhotoClient.ComposeDraft? = null
    private var capturingPhoto = false
    /**
     * Ticks left before a pending photo is taken; it only counts while capturingPhoto is true.
     */
    private var captureTicks = 0
    /**
     * The player's hideGui setting from before the drone forced it on, restored by deactivate and
     * reset.
     */
    private var previousHideGui = false
    /**
     * Throttle state for position packets: ticks since the last send and the values that were
     * sent.
     */
    private var syncTickCounter = 0
    private var lastSentPos: Vec3 = Vec3.ZERO
    private var lastSentYaw = 0f
    private var lastSentPitch = 0f
    /**
     * The player's hurtTime seen on the previous tick, used to spot a fresh hit.
     */
    private var lastHurtTime = 0
    private var lastClientDimension: ResourceKey<Level>? = null

    /**
     * Other players' drones keyed by player UUID; the concurrent map allows removal through its
     * iterator while it is being walked.
     */
    private val remoteDroneMap = ConcurrentHashMap<UUID, RemoteDrone>()

    /**
     * Three stages per axis: target is the last packet, curr eases toward it each tick, and prev
     * is curr from the tick before so rendering can interpolate. lastUpdateMs drives the 15-second
     * expiry.
     */
    data class RemoteDrone(
        val playerUuid: UUID,
        var prevX: Double, var prevY: Double, var prevZ: Double,
        var currX: Double, var currY: Double, var currZ: Double,
        var targetX: Double, var targetY: Double, var targetZ: Double,
        var prevYaw: Float, var currYaw: Float, var targetYaw: Float,
        var prevPitch: Float, var currPitch: Float, var targetPitch: Float,
        var lastUpdateMs: Long = System.currentTimeMillis()
    )

    @JvmStatic
    fun isActive(): Boolean = active

    @JvmStatic
    fun isCapturingPhoto(): Boolean = capturingPhoto

    /**
     * The local player counts only while this client is flying. runCatching turns any failure
     * while reading the client into null, so the comparison is then false and only the remote map
     * is consulted.
     */
    fun isPlayerInDrone(uuid: UUID): Boolean {
        val isLocalPlayer = runCatching { Minecraft.getInstance().player?.uuid }.getOrNull() == uuid
        if (isLocalPlayer && active) return true
        return remoteDroneMap.containsKey(uuid)
    }

    fun getRemoteDrones(): Collection<RemoteDrone> = remoteDroneMap.values

    fun getDistanceToPlayer(): Double {
        val p = Minecraft.getInstance().player ?: return 0.0
        return pos.distanceTo(p.eyePosition)
    }

    /**
     * Non-finite values (NaN, infinity) fall back to 32. Others are clamped, so 500 becomes 256
     * and 2 becomes 4.
     */
    fun getMaxRange(): Double {
        val raw = RotomScannerClientState.getClientConfig().droneMaxRange
        return if (raw.isFinite()) raw.coerceIn(4.0, 256.0) else 32.0
    }

    fun canTakeAerialPhoto(): Boolean {
        val cfg = RotomScannerClientState.getClientConfig()
        return cfg.droneAllowPhoto && cfg.enableSocial
    }

    /**
     * partialTick 0 yields prevPos and 1 yields pos.
     */
    fun getInterpolatedPos(partialTick: Float): Vec3 {
        val t = partialTick.toDouble()
        return Vec3(
            Mth.lerp(t, prevPos.x, pos.x),
            Mth.lerp(t, prevPos.y, pos.y),
            Mth.lerp(t, prevPos.z, pos.z),
        )
    }

    /**
     * rotLerp blends the short way around, so 179 to -179 passes through 180, not through 0. Pitch
     * uses a plain lerp because it is clamped to ±89.5 and never wraps.
     */
    fun getInterpolatedYaw(partialTick: Float): Float =
        Mth.rotLerp(partialTick, prevYaw, yaw)

    fun getInterpolatedPitch(partialTick: Float): Float =
        Mth.lerp(partialTick, prevPitch, pitch)

    /**
     * While flying, this ends the flight without reopening a draft. Otherwise it refuses when any
     * screen is open, and uses RED when the item is not a SmartphoneItem.
     */
    fun toggleFromKeybind() {
        if (active) {
            deactivate(reopenDraft = false)
            return
        }
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        if (mc.screen != null) return

        val phone = SmartphoneHelper.getSmartphone(player)
        if (phone != null && SmartphoneHelper.isRotomPhone(phone)) {
            val color = (phone.item as? SmartphoneItem)?.color ?: SmartphoneColor.RED
            activate(color, phone)
        } else {
            player.displayClientMessage(
                Component.translatable("message.cobblemon_smartphone.rotom_drone.requires_rotom")
                    .withStyle(ChatFormatting.YELLOW),
                true
            )
        }
    }

    /**
     * Checks run in order: config switches, blocked dimension (case-insensitive match on the
     * dimension id), a Rotom phone (the passed stack first, then the player's phone), then player
     * state. The first failure returns false, with a message for the first three. It may be called
     * while already flying, which re-places the drone.
     */
    fun activate(
        color: SmartphoneColor,
        smartphoneStack: ItemStack?,
        composeDraft: SocialPhotoClient.ComposeDraft? = null,
    ): Boolean {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return false
        val level = mc.level ?: return false

        val cfg = RotomScannerClientState.getClientConfig()
        if (!cfg.enableRotom || !cfg.enableDrone) {
            player.displayClientMessage(
                Component.translatable("message.cobblemon_smartphone.rotom_drone.disabled")
                    .withStyle(ChatFormatting.RED),
                true
            )
            return false
        }

        val dimensionId = level.dimension().location().toString()
        if (cfg.droneBlockedDimensions.any { it.equals(dimensionId, ignoreCase = true) }) {
            player.displayClientMessage(
                Component.translatable("message.cobblemon_smartphone.rotom_drone.dimension_blocked")
                    .withStyle(ChatFormatting.RED),
                true
            )
            return false
        }

        val rotomStack = smartphoneStack?.takeIf { SmartphoneHelper.isRotomPhone(it) }
            ?: SmartphoneHelper.getSmartphone(player)?.takeIf { SmartphoneHelper.isRotomPhone(it) }

        if (rotomStack == null) {
            player.displayClientMessage(
                Component.translatable("message.cobblemon_smartphone.rotom_drone.requires_rotom")
                    .withStyle(ChatFormatting.YELLOW),
                true
            )
            return false
        }

        if (!player.isAlive || player.isSleeping || player.isSpectator) return false

        // The scanner and photo camera are shut first so only one camera mode runs at a time.
        if (ScannerManager.isInUse) ScannerManager.deactivate()
        if (SocialPhotoClient.isCameraActive) SocialPhotoClient.cancelCamera()

        val spawn = computeStartPosition(level, player.eyePosition, player.yRot, player.xRot)
        pos = spawn
        prevPos = spawn
        vel = Vec3.ZERO
        yaw = player.yRot
        prevYaw = yaw
        pitch = player.xRot.coerceIn(-89.5f, 89.5f)
        prevPitch = pitch

        // hideGui is saved only when not already flying; saving it again would capture the forced
        // true value and leave the GUI hidden after deactivate.
        val enteringFromPhone = !active
        active = true
        droneDimension = level.dimension()
        activeColor = color
        activeStack = rotomStack.copy()
        photoDraft = composeDraft
        capturingPhoto = false
        captureTicks = 0
        if (enteringFromPhone) previousHideGui = mc.options.hideGui
        mc.options.hideGui = true
        syncTickCounter = 0
        lastSentPos = spawn
        lastSentYaw = yaw
        lastSentPitch = pitch
        // Using the current hurtTime as the baseline means a hit already counting down at
        // activation does not end the flight on the first tick.
        lastHurtTime = player.hurtTime
        // Closes any open screen, because tick ends the flight whenever a screen is open.
        mc.setScreen(null)

        player.playSound(CobblemonSounds.POKEDEX_OPEN, 0.55f, 1.25f)
        RotomDroneStatePacket(
            true, pos.x, pos.y, pos.z, yaw, pitch
        ).sendToServer()
        return true
    }

    /**
     * Does nothing unless flying or capturing. Unlike reset, it notifies the server and can reopen
     * the compose screen, and it leaves activeStack set.
     */
    @JvmStatic
    fun deactivate(reopenDraft: Boolean = true) {
        if (!active && !capturingPhoto) return
        val mc = Minecraft.getInstance()
        // Read before photoDraft is cleared so the compose screen can be reopened with it.
        val draft = photoDraft

        active = false
        droneDimension = null
        vel = Vec3.ZERO
        capturingPhoto = false
        captureTicks = 0
        photoDraft = null
        mc.options.hideGui = previousHideGui
        mc.player?.playSound(CobblemonSounds.POKEDEX_CLOSE, 0.5f, 1.15f)
        if (mc.connection != null) {
            RotomDroneStatePacket(false).sendToServer()
        }

        if (reopenDraft && draft != null && mc.player != null) {
            mc.setScreen(
                SocialComposeScreen(
                    draft.color,
                    draft.stack,
                    draft.text,
                    dmTargetUuid = draft.dmTargetUuid,
                    dmTargetName = draft.dmTargetName
                )
            )
        }
    }

    /**
     * Silent teardown: no packet, sound or screen. It also clears activeStack, the dimension
     * marker and all remote drones. hideGui is restored only if something was running and the
     * client could be reached.
     */
    fun reset() {
        val mc = runCatching { Minecraft.getInstance() }.getOrNull()
        if ((active || capturingPhoto) && mc != null) {
            mc.options.hideGui = previousHideGui
        }
        active = false
        droneDimension = null
        vel = Vec3.ZERO
        capturingPhoto = false
        captureTicks = 0
        photoDraft = null
        activeStack = null
        lastClientDimension = null
        remoteDroneMap.clear()
    }

    /**
     * Mouse deltas are scaled by 0.15, so a delta of 100 turns 15 degrees. Yaw is left unbounded;
     * pitch is clamped.
     */
    @JvmStatic
    fun turn(deltaYaw: Double, deltaPitch: Double) {
        if (!active) return
        val sens = 0.15
        yaw += (deltaYaw * sens).toFloat()
        pitch = (pitch + (deltaPitch * sens).toFloat()).coerceIn(-89.5f, 89.5f)
    }

    /**
     * Ignored while a capture is pending, when photos are disabled or when a screen is open. The
     * count of 2 means tick takes the photo on the second tick after the click.
     */
    @JvmStatic
    fun onRightClick() {
        if (!active || capturingPhoto) return
        if (!canTakeAerialPhoto()) return
        val mc = Minecraft.getInstance()
        if (mc.screen != null) return
        capturingPhoto = true
        captureTicks = 2
    }

    /**
     * For the local player, a packet is used only to accept a shutdown from the server. An
     * existing remote entry has only its target updated, so easing continues from where it is. A
     * new entry starts all three stages at the packet values, so it appears in place instead of
     * sliding in.
     */
    fun handleServerSync(packet: SyncRotomDroneStatePacket) {
        val mc = Minecraft.getInstance()
        val localUuid = mc.player?.uuid
        if (packet.playerUuid == localUuid) {
            if (!packet.active && active) {
                deactivate(reopenDraft = true)
            }
            return
        }

        if (!packet.active) {
            remoteDroneMap.remove(packet.playerUuid)
            return
        }

        val now = System.currentTimeMillis()
        val existing = remoteDroneMap[packet.playerUuid]
        if (existing != null) {
            existing.targetX = packet.x
            existing.targetY = packet.y
            existing.targetZ = packet.z
            existing.targetYaw = packet.yaw
            existing.targetPitch = packet.pitch
            existing.lastUpdateMs = now
        } else {
            remoteDroneMap[packet.playerUuid] = RemoteDrone(
                playerUuid = packet.playerUuid,
                prevX = packet.x, prevY = packet.y, prevZ = packet.z,
                currX = packet.x, currY = packet.y, currZ = packet.z,
                targetX = packet.x, targetY = packet.y, targetZ = packet.z,
                prevYaw = packet.yaw, currYaw = packet.yaw, targetYaw = packet.yaw,
                prevPitch = packet.pitch, currPitch = packet.pitch, targetPitch = packet.pitch,
                lastUpdateMs = now
            )
        }
    }

    /**
     * Remote drones are updated before the active check, so they move even when this client is not
     * flying.
     */
    fun tick() {
        val mc = Minecraft.getInstance()
        val currentLevel = mc.level
        val currentDim = currentLevel?.dimension()
        // Also fires when the level becomes null, so remote drones never carry over between worlds
        // or dimensions.
        if (currentDim != lastClientDimension) {
            lastClientDimension = currentDim
            remoteDroneMap.clear()
        }
        tickRemoteDrones()

        if (!active) return

        // A missing player or level while flying triggers reset rather than deactivate, so no
        // packet or screen is attempted.
        val player = mc.player ?: run {
            reset()
            return
        }
        val level = mc.level ?: run {
            reset()
            return
        }

        // Re-forced every tick because the player can toggle the GUI while flying.
        if (!mc.options.hideGui) {
            mc.options.hideGui = true
        }

        val cfg = RotomScannerClientState.getClientConfig()
        val phone = SmartphoneHelper.getSmartphone(player)
        // Rechecks activate's conditions every tick, and also requires the drone's own dimension
        // and no open screen.
        val canUse = cfg.enableRotom && cfg.enableDrone &&
            (phone != null && SmartphoneHelper.isRotomPhone(phone)) &&
            player.isAlive && !player.isSleeping && !player.isSpectator &&
            level.dimension() == droneDimension &&
            mc.screen == null
        // Fires only when hurtTime rises, such as 0 to 10 on a hit; the following countdown 9, 8,
        // ... does not trigger again.
        val damageCancellation = player.hurtTime > lastHurtTime && player.hurtTime > 0
        lastHurtTime = player.hurtTime
        if (!canUse || damageCancellation) {
            deactivate(reopenDraft = true)
            return
        }

        // While a capture is pending, the drone is frozen: no movement, no prev update and no
        // sync. A count of 2 goes to 1, then 0, and the photo is taken.
        if (capturingPhoto) {
            captureTicks--
            if (captureTicks <= 0) {
                val draft = photoDraft ?: SocialPhotoClient.ComposeDraft(activeColor, activeStack?.copy(), "")
                capturingPhoto = false
                // The capture is handed the draft before deactivate restores hideGui and clears
                // photoDraft.
                SocialPhotoClient.captureImmediateFromDrone(draft)
                deactivate(reopenDraft = false)
            }
            return
        }

        // Snapshot before any change, so interpolation covers exactly this tick's motion.
        prevPos = pos
        prevYaw = yaw
        prevPitch = pitch

        val opts = mc.options
        var forward = 0.0
        var strafe = 0.0
        var vertical = 0.0
        // Opposite keys cancel each other to 0.
        if (opts.keyUp.isDown) forward += 1.0
        if (opts.keyDown.isDown) forward -= 1.0
        if (opts.keyRight.isDown) strafe += 1.0
        if (opts.keyLeft.isDown) strafe -= 1.0
        if (opts.keyJump.isDown) vertical += 1.0
        if (opts.keyShift.isDown) vertical -= 1.0

        // Yaw 0 gives forward (0, 1) and right (-1, 0) in x/z; yaw 90 gives forward (-1, 0) and
        // right (0, -1). Pitch does not tilt movement.
        val yawRad = Math.toRadians(yaw.toDouble())
        val forwardX = -sin(yawRad)
        val forwardZ = cos(yawRad)
        val rightX = -cos(yawRad)
        val rightZ = -sin(yawRad)

        var desiredX = forwardX * forward + rightX * strafe
        var desiredZ = forwardZ * forward + rightZ * strafe
        val horizontalLen = sqrt(desiredX * desiredX + desiredZ * desiredZ)
        // A diagonal input has length √2 and is scaled to 1, so diagonals are not faster.
        if (horizontalLen > 1.0) {
            desiredX /= horizontalLen
            desiredZ /= horizontalLen
        }

        val configSpeed = cfg.droneSpeed
        val baseSpeed = if (configSpeed.isFinite()) {
            configSpeed.coerceIn(0.1, 2.0)
        } else {
            0.45
        }
        val speed = if (opts.keySprint.isDown) baseSpeed * SPRINT_MULTIPLIER else baseSpeed
        val targetVel = Vec3(
            desiredX * speed,
            vertical * speed * 0.85,
            desiredZ * speed
        )
        vel = Vec3(
            Mth.lerp(ACCEL_LERP, vel.x, targetVel.x),
            Mth.lerp(ACCEL_LERP, vel.y, targetVel.y),
            Mth.lerp(ACCEL_LERP, vel.z, targetVel.z)
        )

        // Very small velocities skip the collision query entirely.
        if (vel.lengthSqr() > 1.0E-7) {
            val moved = moveWithFairplayCollision(level, pos, vel, cfg.droneAllowFluids)
            val delta = moved.subtract(pos)
            // Any axis that collision or fluid avoidance shortened by more than 1e-4 is zeroed, so
            // velocity does not keep building up against a wall.
            vel = Vec3(
                if (kotlin.math.abs(delta.x - vel.x) > 1.0E-4) 0.0 else vel.x,
                if (kotlin.math.abs(delta.y - vel.y) > 1.0E-4) 0.0 else vel.y,
                if (kotlin.math.abs(delta.z - vel.z) > 1.0E-4) 0.0 else vel.z
            )
            pos = moved
        }

        val anchor = player.eyePosition
        val maxRange = getMaxRange()
        val offset = pos.subtract(anchor)
        val dist = offset.length()
        // With maxRange 32, a distance of 34 is pulled back onto the 32-block sphere through
        // collision, while a distance beyond 38 ends the flight. The 1e-3 guard avoids dividing by
        // a near-zero distance.
        if (dist > maxRange + 6.0) {
            player.displayClientMessage(
                Component.translatable("message.cobblemon_smartphone.rotom_drone.out_of_range")
                    .withStyle(ChatFormatting.YELLOW),
                true
            )
            deactivate(reopenDraft = true)
            return
        }
        if (dist > maxRange && dist > 1.0E-3) {
            val clampedTarget = anchor.add(offset.scale(maxRange / dist))
            val correction = clampedTarget.subtract(pos)
            pos = moveWithFairplayCollision(level, pos, correction, cfg.droneAllowFluids)
        }

        // At least 2 ticks pass between packets. After that, a packet goes out on a move of more
        // than 0.05 blocks (0.0025 squared), a turn of more than 1.5 degrees, or every 10 ticks
        // regardless. Yaw is wrapped, so 359 against -1 counts as no change.
        syncTickCounter++
        val deltaPos = pos.distanceToSqr(lastSentPos)
        val deltaYaw = abs(Mth.wrapDegrees(yaw - lastSentYaw))
        val deltaPitch = abs(pitch - lastSentPitch)
        if (syncTickCounter >= 2 && (deltaPos > 0.0025 || deltaYaw > 1.5f || deltaPitch > 1.5f || syncTickCounter >= 10)) {
            syncTickCounter = 0
            lastSentPos = pos
            lastSentYaw = yaw
            lastSentPitch = pitch
            RotomDroneStatePacket(
                true, pos.x, pos.y, pos.z, yaw, pitch
            ).sendToServer()
        }
    }

    /**
     * Entries silent for more than 15,000 ms are dropped. Others close 35% of the gap per tick.
     * Yaw takes the short way: from 170 toward -170, the wrapped difference is 20, so the next
     * value is 177.
     */
    private fun tickRemoteDrones() {
        val now = System.currentTimeMillis()
        val iterator = remoteDroneMap.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val drone = entry.value
            if (now - drone.lastUpdateMs > 15_000) {
                iterator.remove()
                continue
            }
            drone.prevX = drone.currX
            drone.prevY = drone.currY
            drone.prevZ = drone.currZ
            drone.prevYaw = drone.currYaw
            drone.prevPitch = drone.currPitch

            val lerpSpeed = 0.35
            drone.currX = Mth.lerp(lerpSpeed, drone.currX, drone.targetX)
            drone.currY = Mth.lerp(lerpSpeed, drone.currY, drone.targetY)
            drone.currZ = Mth.lerp(lerpSpeed, drone.currZ, drone.targetZ)
            drone.currYaw = drone.currYaw + Mth.wrapDegrees(drone.targetYaw - drone.currYaw) * lerpSpeed.toFloat()
            drone.currPitch = Mth.lerp(lerpSpeed.toFloat(), drone.currPitch, drone.targetPitch)
        }
    }

    /**
     * Builds a unit look vector from yaw and pitch and moves 0.85 blocks along it with collision.
     * Looking straight down (pitch 90) puts the drone 0.85 below the eyes.
     */
    private fun computeStartPosition(level: Level, eyePos: Vec3, yRot: Float, xRot: Float): Vec3 {
        val yawRad = Math.toRadians(yRot.toDouble())
        val pitchRad = Math.toRadians(xRot.toDouble())
        val dir = Vec3(
            -sin(yawRad) * cos(pitchRad),
            -sin(pitchRad),
            cos(yawRad) * cos(pitchRad)
        )
        val desired = dir.scale(0.85)
        return moveWithFairplayCollision(level, eyePos, desired, RotomScannerClientState.getClientConfig().droneAllowFluids)
    }

    private fun droneBoxAt(p: Vec3): AABB = AABB(
        p.x - DRONE_HALF_SIZE, p.y - DRONE_HALF_SIZE, p.z - DRONE_HALF_SIZE,
        p.x + DRONE_HALF_SIZE, p.y + DRONE_HALF_SIZE, p.z + DRONE_HALF_SIZE
    )

    /**
     * collideBoundingBox with no entity and no extra shapes clips the delta against block
     * collision for the drone cube. Only when fluids are disallowed and the end point is in fluid
     * does the per-axis retry run.
     */
    private fun moveWithFairplayCollision(level: Level, current: Vec3, delta: Vec3, allowFluids: Boolean): Vec3 {
        val box = droneBoxAt(current)
        val collide = Entity.collideBoundingBox(null, delta, box, level, emptyList())
        val moved = current.add(collide)

        if (allowFluids || !isInFluid(level, moved)) return moved

        // Retry each axis on its own, keeping only the steps that stay out of fluid
        var best = current
        // Accepted steps accumulate in X, Y, Z order, so the Y check already includes any accepted
        // X step.
        val xStep = Vec3(collide.x, 0.0, 0.0)
        if (xStep.x != 0.0 && !isInFluid(level, best.add(xStep))) {
            best = best.add(xStep)
        }
        val yStep = Vec3(0.0, collide.y, 0.0)
        if (yStep.y != 0.0 && !isInFluid(level, best.add(yStep))) {
            best = best.add(yStep)
        }
        val zStep = Vec3(0.0, 0.0, collide.z)
        if (zStep.z != 0.0 && !isInFluid(level, best.add(zStep))) {
            best = best.add(zStep)
        }
        return best
    }

    /**
     * Tests only the block containing the centre point, not the whole cube; any non-empty fluid
     * state counts.
     */
    private fun isInFluid(level: Level, p: Vec3): Boolean {
        val bp = BlockPos.containing(p.x, p.y, p.z)
        return !level.getFluidState(bp).isEmpty
    }
}
