/*
 * Applies a server notes sync on the client by passing the packet's notes to
 * NotesClientState.setFromServer, running the update on the client's main thread.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.NotesClientState
import com.selvomex.cobblemon_smartphone.network.packet.SyncNotesPacket
import net.minecraft.client.Minecraft

object SyncNotesHandler : ClientNetworkPacketHandler<SyncNotesPacket> {
    override fun handle(packet: SyncNotesPacket, client: Minecraft) {
        // client.execute runs the block on the client's main thread, so the update stays off the
        // network thread.
        client.execute {
            NotesClientState.setFromServer(packet.notes)
        }
    }
}
