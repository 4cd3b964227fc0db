/*
 * Client-side receiver that hands the muted player list sent by the server to MutedPlayers.set
 * unchanged; the handler keeps no state and makes no checks.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.MutedPlayers
import com.selvomex.cobblemon_smartphone.network.packet.SyncMutedPlayersPacket
import net.minecraft.client.Minecraft

object SyncMutedPlayersHandler : ClientNetworkPacketHandler<SyncMutedPlayersPacket> {
    override fun handle(packet: SyncMutedPlayersPacket, client: Minecraft) {
        MutedPlayers.set(packet.players)
    }
}
