/*
 * Applies the server's radar configuration on the client by passing packet.config to
 * RotomRadarClientState.updateConfig on the client's main thread.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.RotomRadarClientState
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomRadarPacket
import net.minecraft.client.Minecraft

object SyncRotomRadarHandler : ClientNetworkPacketHandler<SyncRotomRadarPacket> {
    override fun handle(packet: SyncRotomRadarPacket, client: Minecraft) {
        // Deferring the update keeps it on the client's main thread.
        client.execute {
            RotomRadarClientState.updateConfig(packet.config)
        }
    }
}
