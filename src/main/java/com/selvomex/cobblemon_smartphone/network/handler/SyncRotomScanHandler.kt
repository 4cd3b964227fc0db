/*
 * Applies scan state updates from the server by handing the whole packet to
 * RotomScannerClientState.updateScanState, always on the client's main thread.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.RotomScannerClientState
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomScanPacket
import net.minecraft.client.Minecraft

/**
 * Client handler for [SyncRotomScanPacket].
 *
 * Forwards the scan state to [RotomScannerClientState].
 */
object SyncRotomScanHandler : ClientNetworkPacketHandler<SyncRotomScanPacket> {
    override fun handle(packet: SyncRotomScanPacket, client: Minecraft) {
        // client.execute queues the update on the client's main thread instead of running it on
        // the packet thread.
        client.execute {
            RotomScannerClientState.updateScanState(packet)
        }
    }
}
