package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.PokeInfoClientState
import com.selvomex.cobblemon_smartphone.network.packet.SpeciesDetailResponsePacket
import net.minecraft.client.Minecraft

/**
 * Handler client : reçoit la réponse du détail d'espèce [SpeciesDetailResponsePacket]
 * et la pousse dans [PokeInfoClientState].
 */
object SpeciesDetailResponseHandler :
    ClientNetworkPacketHandler<SpeciesDetailResponsePacket> {
    /**
     * Delivered directly, without client.execute; any thread handoff is left to
     * PokeInfoClientState.
     */
    override fun handle(packet: SpeciesDetailResponsePacket, client: Minecraft) {
        PokeInfoClientState.accept(packet)
    }
}
