/*
 * Client-side receiver that delivers a structure search result to
 * StructureCompassClientState.acceptSearchResult, which is separate from accept, the method
 * StructureListResponseHandler uses for the structure list.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.StructureCompassClientState
import com.selvomex.cobblemon_smartphone.network.packet.StructureSearchResultPacket
import net.minecraft.client.Minecraft

object StructureSearchResultHandler :
    ClientNetworkPacketHandler<StructureSearchResultPacket> {
    override fun handle(packet: StructureSearchResultPacket, client: Minecraft) {
        StructureCompassClientState.acceptSearchResult(packet)
    }
}
