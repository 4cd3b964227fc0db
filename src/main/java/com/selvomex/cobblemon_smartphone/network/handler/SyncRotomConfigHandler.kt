/*
 * Mirrors the server's Rotom settings onto the client. On the client's main thread, it passes the
 * whole packet to RotomScannerClientState, stores the Rotom-enabled flag in SmartphoneHelper, and
 * then copies each Rotom setting into CobblemonSmartphone.config.rotom. Scanner, social, reveal,
 * timing, energy, language and drone settings all arrive in this one packet. Client code that
 * reads the local config afterwards sees the server's values instead of its own.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.client.RotomScannerClientState
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomConfigPacket
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft

object SyncRotomConfigHandler : ClientNetworkPacketHandler<SyncRotomConfigPacket> {
    override fun handle(packet: SyncRotomConfigPacket, client: Minecraft) {
        client.execute {
            // The scanner state gets the raw packet, while the config copy below receives the same
            // values field by field.
            RotomScannerClientState.updateConfig(packet)
            SmartphoneHelper.setSyncedRotomEnabled(packet.enableRotom)

            // Mirror the server's Rotom settings into the local client config.
            val cfg = CobblemonSmartphone.config.rotom
            // Each assignment pairs a packet field with the config field of the same name. A
            // setting added to the packet is not mirrored until a matching line is added here.
            cfg.enableAutoScanner = packet.enableAutoScanner
            cfg.enableManualScanPriority = packet.enableManualScanPriority
            cfg.enableSocialInteractions = packet.enableSocialInteractions
            cfg.allowScanAlreadyRegistered = packet.allowScanAlreadyRegistered
            cfg.requireLineOfSight = packet.requireLineOfSight
            cfg.revealIvPercentage = packet.revealIvPercentage
            cfg.revealNature = packet.revealNature
            // Numeric values such as the radius and the tick durations are assigned as received,
            // with no clamping or validation.
            cfg.scanRadius = packet.scanRadius
            cfg.scanDurationTicks = packet.scanDurationTicks
            cfg.approachTicks = packet.approachTicks
            cfg.returnTicks = packet.returnTicks
            cfg.infiniteEnergy = packet.infiniteEnergy
            cfg.curiosityLanguage = packet.curiosityLanguage
            cfg.enableDrone = packet.enableDrone
            cfg.droneMaxRange = packet.droneMaxRange
            cfg.droneSpeed = packet.droneSpeed
            cfg.droneAllowPhoto = packet.droneAllowPhoto
            cfg.droneAllowFluids = packet.droneAllowFluids
            // The packet's blocked-dimensions value is assigned directly to the config field.
            cfg.droneBlockedDimensions = packet.droneBlockedDimensions
            cfg.droneEnergyPerSecond = packet.droneEnergyPerSecond
        }
    }
}
