/*
 * Keeps a server-side record of each player's Rotom drone and shares it with other clients. Client
 * state packets go through handleClientUpdate, which checks config flags, blocked dimensions, the
 * equipped phone, player state, energy, finite values and range before clamping the position and
 * storing it in a concurrent map keyed by player UUID. Accepted updates are relayed to nearby
 * players at most once per 40 ms. tick re-checks every stored drone, charges energy every 20 calls
 * and removes failing drones, sending inactive sync packets. Joins replay existing drones to the
 * newcomer, and disconnects drop the leaver's drone.
 */
package com.selvomex.cobblemon_smartphone.server

import com.cobblemon.mod.common.util.isInBattle
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.energy.consumeEnergy
import com.selvomex.cobblemon_smartphone.energy.hasEnoughEnergy
import com.selvomex.cobblemon_smartphone.network.packet.RotomDroneStatePacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomDroneStatePacket
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.sqrt
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.Level

/**
 * Gestione server-side del Rotom Drone.
 *
 * Valida lo stato ogni tick (item equipaggiato, vivo, dimensione, energia),
 * consuma l'energia quando abilitata e invia lo stato ai client vicini
 * per il rendering del drone.
 */
object RotomDroneServerManager {

    /** Stato di un drone rotom attivo (uno per player). */
    data class ActiveDrone(
        val playerUuid: UUID,
        var dimension: ResourceKey<Level>,
        var x: Double,
        var y: Double,
        var z: Double,
        var yaw: Float,
        var pitch: Float,
        var energyTickCounter: Int = 0,
        var lastBroadcastMs: Long = 0L
    )

    /** playerUuid -> drone state. */
    private val activeDrones = ConcurrentHashMap<UUID, ActiveDrone>()

    /**
     * Only empties the map: no stop packets are sent, so clients are not told the drones ended.
     */
    fun clearAll() {
        activeDrones.clear()
    }

    fun isPlayerInDrone(playerUuid: UUID): Boolean = activeDrones.containsKey(playerUuid)

    /**
     * Exact, case-insensitive comparison with no wildcards: "Minecraft:The_End" matches an entry
     * "minecraft:the_end", but "minecraft" matches nothing else.
     */
    fun isDimensionBlocked(dimensionId: String, blockedDimensions: List<String>): Boolean {
        return blockedDimensions.any { it.equals(dimensionId, ignoreCase = true) }
    }

    fun handleClientUpdate(player: ServerPlayer, packet: RotomDroneStatePacket) {
        // A client that turns its own drone off is not sent a stop packet back, but other players
        // are, if a drone was recorded.
        if (!packet.active) {
            stopDrone(player, notifyOwner = false)
            return
        }

        val cfg = CobblemonSmartphone.config
        val rotomCfg = cfg.rotom
        if (!cfg.features.enableRotom || !rotomCfg.enableDrone) {
            forceStop(
                player,
                Component.translatable("message.cobblemon_smartphone.rotom_drone.disabled")
                    .withStyle(ChatFormatting.RED)
            )
            return
        }

        val dimId = player.level().dimension().location().toString()
        if (isDimensionBlocked(dimId, rotomCfg.droneBlockedDimensions)) {
            forceStop(
                player,
                Component.translatable("message.cobblemon_smartphone.rotom_drone.dimension_blocked")
                    .withStyle(ChatFormatting.RED)
            )
            return
        }

        // The phone is looked up here because the energy check below needs it.
        val rotomPhone = SmartphoneHelper.getEquippedRotomPhone(player)
        if (rotomPhone == null || !player.isAlive || player.isSleeping || player.isSpectator || player.isInBattle()) {
            forceStop(player, null)
            return
        }

        // Energy is only checked when the drone is first registered; once it is in the map, tick
        // charges the per-second cost instead.
        val energyLimitCheck =
            cfg.energy.enableEnergy && !rotomCfg.infiniteEnergy && rotomCfg.droneEnergyPerSecond > 0
        if (energyLimitCheck && !activeDrones.containsKey(player.uuid)) {
            val hasEnergy = hasEnoughEnergy(rotomPhone, rotomCfg.droneEnergyPerSecond)
            if (!hasEnergy) {
                forceStop(
                    player,
                    Component.translatable("message.cobblemon_smartphone.not_enough_energy")
                        .withColor(0xFD0100)
                )
                return
            }
        }

        // Non-finite values must be rejected: with NaN, every distance comparison below is false,
        // so the packet would pass the range checks and be stored.
        if (!packet.x.isFinite() || !packet.y.isFinite() || !packet.z.isFinite()
            || !packet.yaw.isFinite() || !packet.pitch.isFinite()) {
            forceStop(player, null)
            return
        }

        // A non-finite config value falls back to 32, and any other value is clamped: 1000 becomes
        // 256 and 2 becomes 4.
        val maxRangeBlocks = rotomCfg.droneMaxRange
            .takeIf { it.isFinite() }
            ?.coerceIn(4.0, 256.0)
            ?: 32.0
        val rangeTolerance = 2.5

        val dx = packet.x - player.x
        // Vertical offset is measured from the player's eyes, not their feet.
        val dy = packet.y - player.eyeY
        val dz = packet.z - player.z
        val distance = sqrt(dx * dx + dy * dy + dz * dz)
        val allowedDistance = maxRangeBlocks + rangeTolerance

        // Beyond the allowed distance plus 8 blocks the drone is stopped; with the default 32
        // range, allowed is 34.5 and the cut-off is 42.5.
        if (distance > allowedDistance + 8.0) {
            forceStop(
                player,
                Component.translatable("message.cobblemon_smartphone.rotom_drone.out_of_range")
                    .withStyle(ChatFormatting.YELLOW)
            )
            return
        }

        val safeX: Double
        val safeY: Double
        val safeZ: Double
        // Between allowed and the cut-off, the point is pulled back along the same direction onto
        // the allowed sphere: at distance 40 with allowed 34.5, scale is 0.8625. The 0.001 guard
        // keeps the division away from zero.
        if (distance > allowedDistance && distance > 0.001) {
            val scale = allowedDistance / distance
            safeX = player.x + dx * scale
            safeY = player.eyeY + dy * scale
            safeZ = player.z + dz * scale
        } else {
            safeX = packet.x
            safeY = packet.y
            safeZ = packet.z
        }

        val now = System.currentTimeMillis()
        val existing = activeDrones[player.uuid]
        val shouldBroadcast = if (existing != null) {
            existing.dimension = player.level().dimension()
            existing.x = safeX
            existing.y = safeY
            existing.z = safeZ
            existing.yaw = packet.yaw
            existing.pitch = packet.pitch
            // The stored pose is updated on every packet, even when no broadcast happens, so tick
            // and onPlayerJoin always see the latest values.
            val should = now - existing.lastBroadcastMs >= 40L
            if (should) existing.lastBroadcastMs = now
            should
        } else {
            // A new drone is always broadcast at once, and its timestamp starts the 40 ms
            // throttle.
            activeDrones[player.uuid] = ActiveDrone(
                playerUuid = player.uuid,
                dimension = player.level().dimension(),
                x = safeX, y = safeY, z = safeZ,
                yaw = packet.yaw, pitch = packet.pitch,
                lastBroadcastMs = now
            )
            true
        }

        if (shouldBroadcast) {
            broadcastToNearby(player, SyncRotomDroneStatePacket(
                playerUuid = player.uuid,
                active = true,
                x = safeX, y = safeY, z = safeZ,
                yaw = packet.yaw, pitch = packet.pitch
            ))
        }
    }

    /**
     * Only drones in the joining player's current dimension are sent, and only to that player;
     * their own drone is skipped.
     */
    fun onPlayerJoin(player: ServerPlayer) {
        // Sync sola-vista dei drone da altri player nello stesso dim.
        val dim = player.level().dimension()
        for (drone in activeDrones.values) {
            if (drone.playerUuid == player.uuid) continue
            if (drone.dimension != dim) continue
            SyncRotomDroneStatePacket(
                playerUuid = drone.playerUuid,
                active = true,
                x = drone.x, y = drone.y, z = drone.z,
                yaw = drone.yaw, pitch = drone.pitch
            ).sendToPlayer(player)
        }
    }

    /**
     * The leaving owner needs no packet; stopDrone still tells other players if a drone was
     * recorded.
     */
    fun onPlayerDisconnect(player: ServerPlayer) {
        stopDrone(player, notifyOwner = false)
    }

    /**
     * Runs the checks for each stored drone, in map order.
     */
    fun tick(server: MinecraftServer) {
        if (activeDrones.isEmpty()) return

        val cfg = CobblemonSmartphone.config
        val rotomCfg = cfg.rotom
        val mainEnergyEnabled = cfg.energy.enableEnergy && !rotomCfg.infiniteEnergy
        val droneEnergyCost = rotomCfg.droneEnergyPerSecond

        // Removing entries through the iterator of a ConcurrentHashMap is allowed while iterating,
        // and client updates can still add entries meanwhile.
        val iterator = activeDrones.entries.iterator()
        while (iterator.hasNext()) {
            val (playerUuid, drone) = iterator.next()
            val player = server.playerList.getPlayer(playerUuid)
            // An owner who is no longer online is dropped silently; no stop packets are sent.
            if (player == null) {
                iterator.remove()
                continue
            }

            val dimId = player.level().dimension().location().toString()
            val rotomPhone = SmartphoneHelper.getEquippedRotomPhone(player)
            // Repeats the handleClientUpdate checks and also stops the drone if the owner has left
            // the dimension where it was last placed; range is not checked here.
            val cannotContinue =
                !cfg.features.enableRotom ||
                    !rotomCfg.enableDrone ||
                    rotomPhone == null ||
                    !player.isAlive ||
                    player.isSleeping ||
                    player.isSpectator ||
                    player.isInBattle() ||
                    player.level().dimension() != drone.dimension ||
                    isDimensionBlocked(dimId, rotomCfg.droneBlockedDimensions)

            if (cannotContinue) {
                iterator.remove()
                // The owner and every other online player, in any dimension, are told the drone is
                // inactive.
                SyncRotomDroneStatePacket(playerUuid, active = false, 0.0, 0.0, 0.0, 0f, 0f)
                    .sendToPlayer(player)
                broadcastToAllExcept(server, playerUuid, SyncRotomDroneStatePacket(playerUuid, active = false, 0.0, 0.0, 0.0, 0f, 0f))
                continue
            }

            if (mainEnergyEnabled && droneEnergyCost > 0) {
                // The counter is per drone, so the first charge happens 20 ticks after that drone
                // was registered, not on a shared schedule.
                drone.energyTickCounter++
                if (drone.energyTickCounter >= 20) {
                    drone.energyTickCounter = 0
                    // rotomPhone cannot be null here, because cannotContinue is true when it is
                    // null.
                    val consumed = consumeEnergy(rotomPhone!!, droneEnergyCost)
                    if (!consumed) {
                        // Niente energia: spegni il drone.
                        iterator.remove()
                        player.displayClientMessage(
                            Component.translatable("message.cobblemon_smartphone.not_enough_energy")
                                .withColor(0xFD0100),
                            true  // Action bar
                        )
                        SyncRotomDroneStatePacket(playerUuid, active = false, 0.0, 0.0, 0.0, 0f, 0f)
                            .sendToPlayer(player)
                        broadcastToAllExcept(server, playerUuid, SyncRotomDroneStatePacket(playerUuid, false, 0.0, 0.0, 0.0, 0f, 0f))
                    }
                }
            }
        }
    }

    /**
     * Returns early only when nothing was removed and the owner is not to be notified; with
     * notifyOwner true, packets are sent even if no drone existed.
     */
    private fun stopDrone(player: ServerPlayer, notifyOwner: Boolean) {
        if (activeDrones.remove(player.uuid) == null && !notifyOwner) return
        val playerUuid = player.uuid
        val stopPacket = SyncRotomDroneStatePacket(playerUuid, active = false, 0.0, 0.0, 0.0, 0f, 0f)
        if (notifyOwner) stopPacket.sendToPlayer(player)
        broadcastToAllExcept(player.server, player.uuid, stopPacket)
    }

    /**
     * Unlike stopDrone, this always sends stop packets to the owner and everyone else, so a client
     * that still thinks it is flying is shut off.
     */
    private fun forceStop(player: ServerPlayer, message: Component?) {
        activeDrones.remove(player.uuid)
        if (message != null) {
            player.displayClientMessage(message, true)
        }
        val playerUuid = player.uuid
        val stopPacket = SyncRotomDroneStatePacket(playerUuid, active = false, 0.0, 0.0, 0.0, 0f, 0f)
        stopPacket.sendToPlayer(player)
        broadcastToAllExcept(player.server, player.uuid, stopPacket)
    }

    /**
     * Distance is measured from the owner's body, not the drone position; 128 blocks is compared
     * squared to avoid a square root.
     */
    private fun broadcastToNearby(owner: ServerPlayer, packet: SyncRotomDroneStatePacket) {
        val server = owner.server
        val dim = owner.level().dimension()
        // Range 128 blocchi.
        val maxDistSqr = 128.0 * 128.0
        for (p in server.playerList.players) {
            if (p.uuid == owner.uuid) continue
            if (p.level().dimension() != dim) continue
            if (p.distanceToSqr(owner) > maxDistSqr) continue
            packet.sendToPlayer(p)
        }
    }

    /**
     * Sends to every online player in any dimension, so stops reach clients that got the drone
     * before changing dimension.
     */
    private fun broadcastToAllExcept(server: MinecraftServer, ownerUuid: UUID, packet: SyncRotomDroneStatePacket) {
        for (p in server.playerList.players) {
            if (p.uuid == ownerUuid) continue
            packet.sendToPlayer(p)
        }
    }
}
