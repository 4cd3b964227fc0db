/*
 * Applies drone state synced by the server by passing the whole packet to
 * RotomDroneClientManager.handleServerSync on the client's main thread.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.RotomDroneClientManager
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomDroneStatePacket
import net.minecraft.client.Minecraft

object SyncRotomDroneStateHandler : ClientNetworkPacketHandler<SyncRotomDroneStatePacket> {
    override fun handle(packet: SyncRotomDroneStatePacket, client: Minecraft) {
        // The block is deferred to the client's main thread, where client-side drone state is
        // updated.
        client.execute {
            RotomDroneClientManager.handleServerSync(packet)
        }
    }
}
