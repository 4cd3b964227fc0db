/*
 * Client-side receiver that stores the server's structure list reply in
 * StructureCompassClientState through accept; search results take a separate entry point in
 * StructureSearchResultHandler.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.StructureCompassClientState
import com.selvomex.cobblemon_smartphone.network.packet.StructureListResponsePacket
import net.minecraft.client.Minecraft

object StructureListResponseHandler :
    ClientNetworkPacketHandler<StructureListResponsePacket> {
    override fun handle(packet: StructureListResponsePacket, client: Minecraft) {
        StructureCompassClientState.accept(packet)
    }
}
