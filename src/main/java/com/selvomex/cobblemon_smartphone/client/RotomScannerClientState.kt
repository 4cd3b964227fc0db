/*
 * Keeps the client's view of Rotom scanning: a replaceable copy of the server's Rotom
 * configuration and one scan record per scanning player, keyed by that player's UUID. Server
 * packets drive all of it: updateConfig swaps in new settings, updateScanState creates, updates or
 * removes scan records, and onScanComplete marks a record finished and plays a sound and a
 * particle burst at the target. tick runs each client tick and adds the looping sound and an
 * orbiting particle only for the local player's own scan while it is in phase 1. reset clears the
 * scan map and the configuration back to defaults.
 */
package com.selvomex.cobblemon_smartphone.client

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.network.packet.RotomScanCompletePacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomConfigPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomScanPacket
import com.selvomex.cobblemon_smartphone.server.RotomAutoScannerManager
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.client.Minecraft
import net.minecraft.core.particles.DustParticleOptions
import net.minecraft.core.particles.ParticleTypes
import org.joml.Vector3f

object RotomScannerClientState {

    /**
     * Client-side copy of the Rotom configuration.
     * Updated whenever the server pushes SyncRotomConfigPacket.
     */
    data class ClientRotomConfig(
        var enableRotom:              Boolean      = true,
        var enableScanner:            Boolean      = true,
        var enableAutoScanner:        Boolean      = true,
        var enableManualScanPriority: Boolean      = true,
        var enableSocialInteractions: Boolean      = true,
        var allowScanAlreadyRegistered: Boolean    = true,
        var requireLineOfSight:       Boolean      = true,
        var revealIvPercentage:       Boolean      = true,
        var revealNature:             Boolean      = true,
        var scanRadius:               Double       = RotomAutoScannerManager.DEFAULT_SCAN_DISTANCE,
        var scanDurationTicks:        Int          = RotomAutoScannerManager.DEFAULT_SCAN_DURATION_TICKS,
        var approachTicks:            Int          = RotomAutoScannerManager.DEFAULT_APPROACH_TICKS,
        var returnTicks:              Int          = RotomAutoScannerManager.DEFAULT_RETURN_TICKS,
        var infiniteEnergy:           Boolean      = true,
        var enableSocialDataShare:    Boolean      = true,
        var socialDataShareChance:    Double       = 0.35,
        var curiosityLanguage:        String       = "en",
        var enableDrone:              Boolean      = true,
        var droneMaxRange:            Double       = 32.0,
        var droneSpeed:               Double       = 0.45,
        var droneAllowPhoto:          Boolean      = true,
        var droneAllowFluids:         Boolean      = false,
        var droneBlockedDimensions:   List<String> = emptyList(),
        var droneEnergyPerSecond:     Int          = 0,
        var enableSocial:             Boolean      = true
    )

    /**
     * The JVM getter is renamed because the property's default getter would also compile to
     * getClientConfig() and clash with the explicit function below.
     */
    @get:JvmName("clientConfigValue")
    var clientConfig = ClientRotomConfig()
        private set

    fun getClientConfig(): ClientRotomConfig = clientConfig

    fun updateConfig(packet: SyncRotomConfigPacket) {
        // Builds a fresh instance instead of mutating the current one, so code still holding the
        // old object keeps seeing the old values.
        clientConfig = ClientRotomConfig(
            enableRotom               = packet.enableRotom,
            enableScanner             = packet.enableScanner,
            enableAutoScanner         = packet.enableAutoScanner,
            enableManualScanPriority  = packet.enableManualScanPriority,
            enableSocialInteractions  = packet.enableSocialInteractions,
            allowScanAlreadyRegistered = packet.allowScanAlreadyRegistered,
            requireLineOfSight        = packet.requireLineOfSight,
            revealIvPercentage        = packet.revealIvPercentage,
            revealNature              = packet.revealNature,
            scanRadius                = packet.scanRadius,
            scanDurationTicks         = packet.scanDurationTicks,
            approachTicks             = packet.approachTicks,
            returnTicks               = packet.returnTicks,
            infiniteEnergy            = packet.infiniteEnergy,
            enableSocialDataShare     = packet.enableSocialDataShare,
            socialDataShareChance     = packet.socialDataShareChance,
            curiosityLanguage         = packet.curiosityLanguage,
            enableDrone               = packet.enableDrone,
            droneMaxRange             = packet.droneMaxRange,
            droneSpeed                = packet.droneSpeed,
            droneAllowPhoto           = packet.droneAllowPhoto,
            droneAllowFluids          = packet.droneAllowFluids,
            droneBlockedDimensions    = packet.droneBlockedDimensions,
            droneEnergyPerSecond      = packet.droneEnergyPerSecond,
            enableSocial              = packet.enableSocial
        )
    }

    /** Resets any cached client Rotom/config state. */
    fun reset() {
        // Scans are cleared together with the config so no scan entry outlives the settings it was
        // received under.
        activeScans.clear()
        clientConfig = ClientRotomConfig()
        // Null is passed, not false, to the synced Rotom-enabled setting held by SmartphoneHelper.
        SmartphoneHelper.setSyncedRotomEnabled(null)
    }


    /**
     * One record per scanning player; lastUpdateTime is wall-clock milliseconds, refreshed on
     * every packet for that record.
     */
    data class ActiveScan(
        val scannerPlayerUuid: UUID,
        var targetEntityId: Int,
        var phase: Int,
        var progressTicks: Int,
        var totalTicks: Int,
        var isPrioritized: Boolean,
        var isAlreadyRegistered: Boolean,
        var lastUpdateTime: Long = System.currentTimeMillis()
    )
    /**
     * Holds at most one scan per scanner UUID. ConcurrentHashMap lets packet handlers and tick
     * read and write without extra locking.
     */
    private val activeScans = ConcurrentHashMap<UUID, ActiveScan>()

    /**
     * Returns the map's live values view, not a snapshot, so entries may change while a caller
     * iterates.
     */
    fun getActiveScans(): Collection<ActiveScan> = activeScans.values

    fun getScanFor(scannerUuid: UUID): ActiveScan? = activeScans[scannerUuid]

    /**
     * True while a scan record exists for this player, or while the dialogue state says Rotom
     * should fly in front of them.
     */
    fun isScanningOrReporting(scannerUuid: UUID): Boolean {
        val scan = activeScans[scannerUuid]
        // A phase of -1 counts as not scanning, matching the removal signal used in
        // updateScanState.
        val isScanning = scan != null && scan.phase != -1
        val isReporting = RotomDialogueClientState.shouldRotomFlyInFront(scannerUuid)
        return isScanning || isReporting
    }

    /**
     * A target id of -1 or a phase of -1 from the server means the scan has ended, and the entry
     * is dropped.
     */
    fun updateScanState(packet: SyncRotomScanPacket) {
        if (packet.targetEntityId == -1 || packet.phase == -1) {
            activeScans.remove(packet.scannerPlayerUuid)
        } else {
            val existing = activeScans[packet.scannerPlayerUuid]
            // A new target replaces the record. For example, if the record points at entity 42 and
            // a packet names 57, a new ActiveScan is stored. The same target keeps the existing
            // object and overwrites its fields.
            if (existing == null || existing.targetEntityId != packet.targetEntityId) {
                activeScans[packet.scannerPlayerUuid] = ActiveScan(
                    scannerPlayerUuid = packet.scannerPlayerUuid,
                    targetEntityId = packet.targetEntityId,
                    phase = packet.phase,
                    progressTicks = packet.progressTicks,
                    totalTicks = packet.totalTicks,
                    isPrioritized = packet.isPrioritized,
                    isAlreadyRegistered = packet.isAlreadyRegistered,
                    lastUpdateTime = System.currentTimeMillis()
                )
            } else {
                existing.phase = packet.phase
                existing.progressTicks = packet.progressTicks
                existing.totalTicks = packet.totalTicks
                existing.isPrioritized = packet.isPrioritized
                existing.isAlreadyRegistered = packet.isAlreadyRegistered
                existing.lastUpdateTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Runs when the server reports a finished scan. The state change happens even if no player or
     * level is loaded yet.
     */
    fun onScanComplete(packet: RotomScanCompletePacket) {
        val existing = activeScans[packet.scannerPlayerUuid]
        if (existing != null) {
            // Phase 2 marks the scan as finished. The record stays in the map until a -1 packet
            // removes it, and nothing is created if no record exists.
            existing.phase = 2
        }

        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        val level = mc.level ?: return

        // Already-registered targets get the detail sound at 0.7 volume. New registrations get the
        // register sound at 0.8 volume.
        if (packet.isAlreadyRegistered) {
            player.playSound(CobblemonSounds.POKEDEX_SCAN_DETAIL, 0.7f, 1.0f)
        } else {
            player.playSound(CobblemonSounds.POKEDEX_SCAN_REGISTER_POKEMON, 0.8f, 1.0f)
        }

        // The id is a client-side entity id. If that entity is not loaded here, only the sound
        // plays.
        val entity = level.getEntity(packet.targetEntityId)
        if (entity != null) {
            val cyanDust = DustParticleOptions(Vector3f(0.0f, 0.95f, 1.0f), 1.5f)
            val blueDust = DustParticleOptions(Vector3f(0.2f, 0.75f, 1.0f), 1.2f)
            val cx = entity.x
            // Bursts are centred at half the bounding-box height rather than at the entity's feet.
            val cy = entity.y + entity.bbHeight * 0.5
            val cz = entity.z
            
            // Even indices use cyan and odd indices use blue, giving 18 cyan and 17 blue
            // particles. Each starts within the entity's width and within a quarter of its height
            // of the centre, and moves outward at a horizontal speed of 0.08 to 0.20.
            for (i in 0 until 35) {
                val angle = Math.random() * Math.PI * 2
                val speed = 0.08 + Math.random() * 0.12
                val vx = Math.cos(angle) * speed
                val vz = Math.sin(angle) * speed
                // Vertical drift is a small random value between -0.05 and 0.05.
                val vy = (Math.random() - 0.5) * 0.1
                level.addParticle(
                    if (i % 2 == 0) cyanDust else blueDust,
                    cx + (Math.random() - 0.5) * entity.bbWidth,
                    cy + (Math.random() - 0.5) * (entity.bbHeight * 0.5),
                    cz + (Math.random() - 0.5) * entity.bbWidth,
                    vx, vy, vz
                )
            }

            // Adds 12 more particles over the same spread, each rising straight up at 0.05.
            for (i in 0 until 12) {
                level.addParticle(
                    ParticleTypes.INSTANT_EFFECT,
                    cx + (Math.random() - 0.5) * entity.bbWidth,
                    cy + (Math.random() - 0.5) * (entity.bbHeight * 0.5),
                    cz + (Math.random() - 0.5) * entity.bbWidth,
                    0.0, 0.05, 0.0
                )
            }
        }
    }

    /**
     * Only the local player's own scan gets these effects, and only in phase 1. Other players'
     * scans and other phases are skipped.
     */
    fun tick() {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        val level = mc.level ?: return
        
        val localScan = activeScans[player.uuid]
        if (localScan != null && localScan.phase == 1) {
            // Play scanner loop sound
            if (player.tickCount % 10 == 0) {
                player.playSound(CobblemonSounds.POKEDEX_SCAN_LOOP, 0.35f, 1.15f)
            }
            
            val target = level.getEntity(localScan.targetEntityId)
            if (target != null && target.isAlive) {
                // Maps the sine from -1..1 into 0..1, so the particle sweeps from the target's
                // feet to the top of its box and back about every 25 ticks (2π / 0.25).
                val heightProgress = (kotlin.math.sin(player.tickCount * 0.25) * 0.5 + 0.5)
                val py = target.y + target.bbHeight * heightProgress
                
                // The angle advances 0.35 radians per tick, so one full orbit takes about 18
                // ticks.
                val angle = (player.tickCount * 0.35) % (Math.PI * 2)
                // The orbit radius is 0.75 of the target's width. For example, a width of 0.6
                // gives a radius of 0.45 blocks.
                val scanRadius = target.bbWidth * 0.75
                val px = target.x + Math.cos(angle) * scanRadius
                val pz = target.z + Math.sin(angle) * scanRadius
                
                val dustScan = DustParticleOptions(Vector3f(0.0f, 0.85f, 1.0f), 1.0f)
                level.addParticle(dustScan, px, py, pz, 0.0, 0.02, 0.0)
            }
        }
    }
}
