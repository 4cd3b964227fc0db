package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.PokeInfoClientState
import com.selvomex.cobblemon_smartphone.network.packet.SpeciesListResponsePacket
import net.minecraft.client.Minecraft

/**
 * Handler client : reçoit la réponse de la liste [SpeciesListResponsePacket]
 * et la pousse dans [PokeInfoClientState].
 */
object SpeciesListResponseHandler :
    ClientNetworkPacketHandler<SpeciesListResponsePacket> {
    /**
     * Shares PokeInfoClientState with the detail handler; accept is overloaded on the packet type.
     */
    override fun handle(packet: SpeciesListResponsePacket, client: Minecraft) {
        PokeInfoClientState.accept(packet)
    }
}
