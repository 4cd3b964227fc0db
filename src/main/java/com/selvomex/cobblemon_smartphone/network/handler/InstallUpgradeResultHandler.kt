package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.gui.AppStoreScreen
import com.selvomex.cobblemon_smartphone.client.gui.SmartphoneSettingsScreen
import com.selvomex.cobblemon_smartphone.network.packet.InstallUpgradeResultPacket

import net.minecraft.client.Minecraft

/**
 * Client-side handler. Routes the result back to whichever screen is currently open:
 * - [AppStoreScreen.onInstallResult] if the App Store is on top.
 * - [SmartphoneSettingsScreen.onBatteryInstallResult] if the smartphone settings screen is
 *   on top.
 */
object InstallUpgradeResultHandler : ClientNetworkPacketHandler<InstallUpgradeResultPacket> {
    override fun handle(packet: InstallUpgradeResultPacket, client: Minecraft) {
        // The result is routed on the client thread so reading and calling into client.screen is
        // done there.
        client.execute {
            // Only the screen open at arrival gets the result; if the player has closed or
            // switched screens it is dropped, while the server-side install has already happened.
            when (val screen = client.screen) {
                is AppStoreScreen -> screen.onInstallResult(
                    packet.upgradeKey,
                    packet.success,
                    packet.messageKey,
                )
                is SmartphoneSettingsScreen -> screen.onBatteryInstallResult(
                    packet.upgradeKey,
                    packet.success,
                    packet.messageKey,
                    packet.addedCapacity,
                )
                else -> {
                    // No interested screen open - nothing to do.
                }
            }
        }
    }
}
