/*
 * Keeps the client's per-player smartphone render state. Remote players' open, horizontal, selfie
 * and photo flags come from server packets into maps, while the local player's flags are read live
 * from the scanner and camera. Remote equip data is turned into a cached phone ItemStack that
 * rendering can draw when no phone is found on the player. Shared social anchors either come from
 * the server or, until any server social data arrives, are rolled locally from nearby players in a
 * deterministic way. tick() clears everything when there is no local player; otherwise it sends
 * changed local flags to the server and advances the Rotom client states.
 */
package com.selvomex.cobblemon_smartphone.client.render

import com.selvomex.cobblemon_smartphone.client.RotomDialogueClientState
import com.selvomex.cobblemon_smartphone.client.RotomScannerClientState
import com.selvomex.cobblemon_smartphone.client.scanner.ScannerManager
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.SetSmartphoneOpenStatePacket
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.abs
import kotlin.math.sqrt
import kotlin.random.Random

import net.minecraft.client.Minecraft
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.DyeColor
import net.minecraft.world.item.ItemStack

/**
 * Manages the cache layer for rendering remote player properties.
 */
object RotomClientManager {

    /**
     * These hold the local flags last sent to the server. Null means nothing has been sent yet, so
     * the first updateLocalState call always sends a packet.
     */
    private var lastLocalOpen: Boolean? = null
    private var lastLocalHorizontal: Boolean? = null
    private var lastLocalSelfie: Boolean? = null
    private var lastLocalPhoto: Boolean? = null
    /**
     * Remote flags are stored only as true entries, and a missing key means false, so every lookup
     * compares with == true.
     */
    private val remoteOpenStates = ConcurrentHashMap<UUID, Boolean>()
    private val remoteHorizontalStates = ConcurrentHashMap<UUID, Boolean>()
    private val remoteSelfieStates = ConcurrentHashMap<UUID, Boolean>()
    private val remotePhotoStates = ConcurrentHashMap<UUID, Boolean>()
    /**
     * Cached visuals per player UUID; an entry is dropped when an equip update arrives with a
     * blank phone color.
     */
    private val remoteRotomVisuals = ConcurrentHashMap<UUID, RemoteRotomVisual>()
    /**
     * activeSessions is keyed by session id and playerToSessionId maps each participant to its
     * session; they are changed together, and a link to a missing session reads as no session.
     */
    private val activeSessions = ConcurrentHashMap<UUID, RotomPlayerRenderLayer.Companion.SocialAnchor>()
    private val playerToSessionId = ConcurrentHashMap<UUID, UUID>()
    /**
     * Earliest millisecond at which the fallback roll may run again for a given cluster leader.
     */
    private val fallbackCheckStates = ConcurrentHashMap<UUID, Long>()
    /**
     * Becomes true on any server equip or session update; from then on getActiveSharedAnchor no
     * longer creates local fallback sessions.
     */
    @Volatile
    private var serverSocialSyncReceived = false

    /**
     * Clears all cached local and remote state.
     */
    fun reset() {
        // Unlike the no-player branch of tick(), this does not reset RotomScannerClientState.
        lastLocalOpen = null
        lastLocalHorizontal = null
        lastLocalSelfie = null
        lastLocalPhoto = null
        remoteOpenStates.clear()
        remoteHorizontalStates.clear()
        remoteSelfieStates.clear()
        remotePhotoStates.clear()
        remoteRotomVisuals.clear()
        activeSessions.clear()
        playerToSessionId.clear()
        fallbackCheckStates.clear()
        serverSocialSyncReceived = false
    }

    /**
     * Reads only the remote map, with no local-player branch as the other flag queries have.
     */
    fun isPlayerOpen(uuid: UUID): Boolean = remoteOpenStates[uuid] == true

    /**
     * For the local player the answer comes from live scanner and camera state, the same rule
     * tick() uses to derive isHorizontal.
     */
    fun isPlayerHorizontal(uuid: UUID): Boolean {
        val mc = Minecraft.getInstance()
        if (mc.player?.getUUID() == uuid) {
            return ScannerManager.isInUse || SocialPhotoClient.isCameraActive
        }
        return remoteHorizontalStates[uuid] == true
    }

    fun isPlayerSelfie(uuid: UUID): Boolean {
        // If getInstance fails, mc is null, the comparison is false and the remote map answers;
        // inside the branch mc is known non-null.
        val mc = runCatching { Minecraft.getInstance() }.getOrNull()
        if (mc?.player?.getUUID() == uuid) {
            // Selfie means the camera is active while the view is not first person.
            return SocialPhotoClient.isCameraActive && !mc.options.cameraType.isFirstPerson
        }
        return remoteSelfieStates[uuid] == true
    }

    fun isPlayerInPhotoMode(uuid: UUID): Boolean {
        val mc = runCatching { Minecraft.getInstance() }.getOrNull()
        if (mc?.player?.getUUID() == uuid) {
            return SocialPhotoClient.isCameraActive
        }
        return remotePhotoStates[uuid] == true
    }

    /**
     * A closed update clears all four flags. An open update sets or removes each sub-flag, so an
     * earlier true cannot linger: opening with isSelfie false removes a previous selfie entry.
     */
    fun setRemotePlayerOpen(uuid: UUID, isOpen: Boolean, isHorizontal: Boolean = false, isSelfie: Boolean = false, isPhotoMode: Boolean = false) {
        if (isOpen) {
            remoteOpenStates[uuid] = true
            if (isHorizontal) {
                remoteHorizontalStates[uuid] = true
            } else {
                remoteHorizontalStates.remove(uuid)
            }
            if (isSelfie) {
                remoteSelfieStates[uuid] = true
            } else {
                remoteSelfieStates.remove(uuid)
            }
            if (isPhotoMode) {
                remotePhotoStates[uuid] = true
            } else {
                remotePhotoStates.remove(uuid)
            }
        } else {
            remoteOpenStates.remove(uuid)
            remoteHorizontalStates.remove(uuid)
            remoteSelfieStates.remove(uuid)
            remotePhotoStates.remove(uuid)
        }
    }

    /**
     * Any call marks server social data as received, even when it only removes a visual.
     */
    fun setRemoteRotomEquipState(uuid: UUID, hasRotom: Boolean, phoneColor: String, accessory: String, ribbonColor: String) {
        serverSocialSyncReceived = true
        if (phoneColor.isBlank()) {
            remoteRotomVisuals.remove(uuid)
            return
        }

        // The enum name is matched ignoring case, and an unknown name falls back to RED, so
        // "light_blue" maps to LIGHT_BLUE and "teal" maps to RED.
        val colorEnum = SmartphoneColor.entries.firstOrNull { it.name.equals(phoneColor, ignoreCase = true) } ?: SmartphoneColor.RED
        val baseItem = when (colorEnum) {
            SmartphoneColor.WHITE -> CobblemonSmartphoneItems.WHITE_SMARTPHONE
            SmartphoneColor.ORANGE -> CobblemonSmartphoneItems.ORANGE_SMARTPHONE
            SmartphoneColor.MAGENTA -> CobblemonSmartphoneItems.MAGENTA_SMARTPHONE
            SmartphoneColor.LIGHT_BLUE -> CobblemonSmartphoneItems.LIGHT_BLUE_SMARTPHONE
            SmartphoneColor.YELLOW -> CobblemonSmartphoneItems.YELLOW_SMARTPHONE
            SmartphoneColor.LIME -> CobblemonSmartphoneItems.LIME_SMARTPHONE
            SmartphoneColor.PINK -> CobblemonSmartphoneItems.PINK_SMARTPHONE
            SmartphoneColor.GRAY -> CobblemonSmartphoneItems.GRAY_SMARTPHONE
            SmartphoneColor.LIGHT_GRAY -> CobblemonSmartphoneItems.LIGHT_GRAY_SMARTPHONE
            SmartphoneColor.CYAN -> CobblemonSmartphoneItems.CYAN_SMARTPHONE
            SmartphoneColor.PURPLE -> CobblemonSmartphoneItems.PURPLE_SMARTPHONE
            SmartphoneColor.BLUE -> CobblemonSmartphoneItems.BLUE_SMARTPHONE
            SmartphoneColor.BROWN -> CobblemonSmartphoneItems.BROWN_SMARTPHONE
            SmartphoneColor.GREEN -> CobblemonSmartphoneItems.GREEN_SMARTPHONE
            SmartphoneColor.RED -> CobblemonSmartphoneItems.RED_SMARTPHONE
            SmartphoneColor.BLACK -> CobblemonSmartphoneItems.BLACK_SMARTPHONE
        }

        // The stack is built once per update and cached, so rendering reuses it instead of
        // rebuilding it.
        val stack = ItemStack(baseItem)
        if (hasRotom) {
            SmartphoneHelper.setRotomPhone(stack, true)
            if (accessory.isNotBlank()) {
                SmartphoneHelper.setRotomAccessory(stack, accessory)
                // The ribbon dye defaults to PINK for "bow" and to LIGHT_BLUE for any other
                // accessory; a ribbonColor that names no dye gets that default.
                val defaultColor = if (accessory == "bow") DyeColor.PINK else DyeColor.LIGHT_BLUE
                val dye = DyeColor.byName(ribbonColor, defaultColor) ?: defaultColor
                SmartphoneHelper.setAccessoryDyeColor(stack, dye)
            }
        }

        remoteRotomVisuals[uuid] = RemoteRotomVisual(hasRotom, phoneColor, accessory, ribbonColor, stack)
    }

    /**
     * A phone actually found on the player wins. The cached visual is used only for other players,
     * never for the local one.
     */
    fun getEffectiveSmartphone(player: net.minecraft.world.entity.player.Player): ItemStack? {
        val direct = SmartphoneHelper.getSmartphone(player)
        if (direct != null) return direct
        if (player == Minecraft.getInstance().player) return null
        return remoteRotomVisuals[player.uuid]?.cachedStack
    }

    /**
     * Returns null when Rotom is disabled in the client config or when the effective phone is not
     * a Rotom phone.
     */
    fun getEffectiveRotomPhone(player: net.minecraft.world.entity.player.Player): ItemStack? {
        if (!RotomScannerClientState.clientConfig.enableRotom) return null
        val stack = getEffectiveSmartphone(player)
        return if (stack != null && SmartphoneHelper.isRotomPhone(stack)) stack else null
    }

    /**
     * True only while the player links to a stored session whose endTimeMs is still ahead; expired
     * sessions stay stored until getActiveSharedAnchor removes them.
     */
    fun hasActiveSessionFor(uuid: UUID): Boolean {
        val sessId = playerToSessionId[uuid] ?: return false
        val sess = activeSessions[sessId] ?: return false
        return System.currentTimeMillis() < sess.endTimeMs
    }

    fun onServerSocialSession(
        sessionId: UUID,
        participants: List<UUID>,
        active: Boolean,
        anchorX: Double,
        anchorY: Double,
        anchorZ: Double,
        dirX: Double,
        dirZ: Double,
        patternSeed: Int,
        durationTicks: Int
    ) {
        serverSocialSyncReceived = true
        if (!active) {
            // An end message unlinks both the stored participants and those in the packet, so
            // players are released even if the two lists differ.
            activeSessions.remove(sessionId)?.participants?.forEach { playerToSessionId.remove(it) }
            participants.forEach { playerToSessionId.remove(it) }
            return
        }

        val now = System.currentTimeMillis()
        val gameTime = Minecraft.getInstance().level?.gameTime ?: 0L
        // The direction is normalised with its length floored at 0.01 to avoid dividing by zero.
        // For example, (3, 4) gives unit (0.6, 0.8) and perpendicular (-0.8, 0.6), while (0, 0)
        // gives (0, 0).
        val dLen = sqrt(dirX * dirX + dirZ * dirZ).coerceAtLeast(0.01)
        val uX = dirX / dLen
        val uZ = dirZ / dLen

        val anchor = RotomPlayerRenderLayer.Companion.SocialAnchor(
            sessionId = sessionId,
            participants = participants,
            anchorX = anchorX,
            anchorY = anchorY,
            anchorZ = anchorZ,
            dirX = uX, dirZ = uZ,
            perpX = -uZ, perpZ = uX,
            patternSeed = patternSeed,
            startGameTime = gameTime,
            endTimeMs = now + (durationTicks * 50L).coerceAtLeast(12000L),
            lastActiveTime = now
        )
        activeSessions[sessionId] = anchor
        // A participant already linked to another session is relinked here, but stays listed in
        // that other session's participants.
        participants.forEach { playerToSessionId[it] = sessionId }
    }

    fun getActiveSharedAnchor(
        player: Player,
        nearbyPlayers: List<Player>,
        partialTick: Float,
        now: Long,
        isLocalScreenOpen: Boolean
    ): RotomPlayerRenderLayer.Companion.SocialAnchor? {
        // A stored session is checked first; a local fallback is tried only when the player has no
        // live session link.
        val currentSessId = playerToSessionId[player.uuid]
        if (currentSessId != null) {
            val existing = activeSessions[currentSessId]
            if (existing != null) {
                val isLocalPlayer = player == Minecraft.getInstance().player
                val isOpen = if (isLocalPlayer) isLocalScreenOpen else isPlayerOpen(player.uuid)
                val isDialogue = RotomDialogueClientState.hasActiveDialogue(player.uuid)
                // Distance is measured to a point one block below the anchor, and 56.25 is 7.5
                // squared.
                val distSqr = player.distanceToSqr(existing.anchorX, existing.anchorY - 1.0, existing.anchorZ)

                // Invalidate if session expired, player opens UI/dialogue, or distance > 7.5 blocks
                if (now >= existing.endTimeMs || isOpen || isDialogue || distSqr > 56.25) {
                    // Only this player leaves. The session survives while at least two others
                    // remain: with three participants, one leaving keeps it; with two, it is
                    // removed and the other is unlinked.
                    playerToSessionId.remove(player.uuid)
                    val remaining = existing.participants.filter { it != player.uuid }
                    if (remaining.size < 2) {
                        activeSessions.remove(currentSessId)
                        remaining.forEach { playerToSessionId.remove(it) }
                    }
                    return null
                }

                // lastActiveTime is refreshed on each lookup that still passes the checks.
                existing.lastActiveTime = now
                return existing
            }
        }

        if (serverSocialSyncReceived) return null

        val isLocalPlayer = player == Minecraft.getInstance().player
        if (isLocalPlayer && isLocalScreenOpen) return null
        if (!isLocalPlayer && isPlayerOpen(player.uuid)) return null
        if (RotomDialogueClientState.hasActiveDialogue(player.uuid)) return null

        // Other players count only if their phone is not open and they are within 6 blocks (36 is
        // 6 squared); their dialogue state is not checked.
        val validNearby = nearbyPlayers.filter { other ->
            !isPlayerOpen(other.uuid) && other.distanceToSqr(player) <= 36.0
        }
        if (validNearby.isEmpty()) return null

        // Stable, deterministic ordering so every nearby client picks the same leader
        val cluster = (validNearby + player)
            .distinctBy { it.uuid }
            .sortedBy { it.uuid }

        // A cluster of one means the nearby list held only the player itself.
        if (cluster.size < 2) return null

        // The leader is the smallest UUID, so the throttle and seed are shared by everyone in the
        // same cluster.
        val leaderUuid = cluster.first().uuid
        val nextCheck = fallbackCheckStates[leaderUuid] ?: 0L
        if (now < nextCheck) return null

        // Game time is bucketed by 120 ticks, for example 2500 gives bucket 20. XORing it with the
        // leader's hash gives every client with the same leader and bucket the same roll.
        val gameTimeBucket = player.level().gameTime / 120L
        val detSeed = leaderUuid.hashCode() xor gameTimeBucket.toInt()
        val detRandom = Random(detSeed)
        val chance = 0.48f

        // The throttle is set before the roll, so a failed roll also waits 7000 ms.
        fallbackCheckStates[leaderUuid] = now + 7000L

        if (detRandom.nextFloat() < chance) {
            val count = cluster.size.toDouble()
            // The anchor is the mean interpolated position of the cluster, raised 1.35 blocks
            // above the mean feet height.
            val anchorX = cluster.sumOf { net.minecraft.util.Mth.lerp(partialTick, it.xo, it.x) } / count
            val anchorY = cluster.sumOf { net.minecraft.util.Mth.lerp(partialTick, it.yo, it.y) } / count + 1.35
            val anchorZ = cluster.sumOf { net.minecraft.util.Mth.lerp(partialTick, it.zo, it.z) } / count

            val p0 = cluster[0]
            val p1 = cluster[1]
            // The facing runs from the first to the second sorted player and uses current
            // positions, not interpolated ones.
            val dx = (p1.x - p0.x)
            val dz = (p1.z - p0.z)
            val dLen = sqrt(dx * dx + dz * dz).coerceAtLeast(0.01)
            val uX = dx / dLen
            val uZ = dz / dLen

            val sessUuidStr = "fallback-$leaderUuid-$gameTimeBucket"
            // A name-based UUID from the leader and bucket, so the same inputs yield the same
            // session id on each client.
            val sessId = UUID.nameUUIDFromBytes(sessUuidStr.toByteArray())
            val durationMs = 18000L
            val participantUuids = cluster.map { it.uuid }

            val anchor = RotomPlayerRenderLayer.Companion.SocialAnchor(
                sessionId = sessId,
                participants = participantUuids,
                anchorX = anchorX,
                anchorY = anchorY,
                anchorZ = anchorZ,
                dirX = uX,
                dirZ = uZ,
                perpX = -uZ,
                perpZ = uX,
                patternSeed = abs(detSeed).coerceAtLeast(1),
                startGameTime = player.level().gameTime,
                endTimeMs = now + durationMs,
                lastActiveTime = now
            )

            activeSessions[sessId] = anchor
            participantUuids.forEach { playerToSessionId[it] = sessId }
            return anchor
        }

        return null
    }

    /**
     * A packet is sent only when at least one flag differs from the last values sent.
     */
    fun updateLocalState(isOpen: Boolean, isHorizontal: Boolean = false, isSelfie: Boolean = false, isPhotoMode: Boolean = false) {
        if (lastLocalOpen != isOpen
            || lastLocalHorizontal != isHorizontal
            || lastLocalSelfie != isSelfie
            || lastLocalPhoto != isPhotoMode
        ) {
            lastLocalOpen = isOpen
            lastLocalHorizontal = isHorizontal
            lastLocalSelfie = isSelfie
            lastLocalPhoto = isPhotoMode
            SetSmartphoneOpenStatePacket(isOpen, isHorizontal, isSelfie, isPhotoMode).sendToServer()
        }
    }

    fun tick() {
        val mc = Minecraft.getInstance()
        // With no local player, all caches, the sync flag and the last-sent flags are cleared, so
        // the next session starts fresh and resends its local state.
        if (mc.player == null) {
            remoteRotomVisuals.clear()
            remoteOpenStates.clear()
            remoteHorizontalStates.clear()
            remoteSelfieStates.clear()
            remotePhotoStates.clear()
            activeSessions.clear()
            playerToSessionId.clear()
            fallbackCheckStates.clear()
            serverSocialSyncReceived = false
            lastLocalOpen = null
            lastLocalHorizontal = null
            lastLocalSelfie = null
            lastLocalPhoto = null
            RotomScannerClientState.reset()
            return
        }

        val isScreenOpen = RotomPlayerRenderLayer.isSmartphoneScreen(mc.screen)
        val isScannerActive = ScannerManager.isInUse
        val isPhotoActive = SocialPhotoClient.isCameraActive
        val isSelfieActive = isPhotoActive && !mc.options.cameraType.isFirstPerson
        // The phone counts as open for a smartphone screen, the scanner or the camera; it is
        // horizontal only for the scanner or the camera.
        val isOpen = isScreenOpen || isScannerActive || isPhotoActive
        val isHorizontal = isScannerActive || isPhotoActive

        updateLocalState(isOpen, isHorizontal, isSelfieActive, isPhotoActive)

        // Scanner and dialogue states advance only while Rotom is enabled in the client config.
        if (RotomScannerClientState.clientConfig.enableRotom) {
            RotomScannerClientState.tick()
            RotomDialogueClientState.tick()
        }
    }

    /**
     * Keeps the raw equip strings alongside the stack built from them.
     */
    data class RemoteRotomVisual(
        val hasRotom: Boolean,
        val phoneColor: String,
        val accessory: String,
        val ribbonColor: String,
        val cachedStack: ItemStack?
    )
}
