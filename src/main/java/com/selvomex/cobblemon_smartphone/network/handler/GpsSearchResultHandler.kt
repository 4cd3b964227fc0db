/*
 * Passes the final GPS search result packet directly to GpsClientState.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.GpsClientState
import com.selvomex.cobblemon_smartphone.network.packet.GpsSearchResultPacket

import net.minecraft.client.Minecraft

object GpsSearchResultHandler : ClientNetworkPacketHandler<GpsSearchResultPacket> {
    override fun handle(packet: GpsSearchResultPacket, client: Minecraft) {
        // This is called straight from handle without being scheduled onto the client thread.
        GpsClientState.acceptSearchResult(packet)
    }
}
