// Stand-in for Cobblemon's CobblemonNetwork (the host is served by no registry): sends one of
// Cobblemon's own packets to a player's client.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.net.NetworkPacket
import net.minecraft.server.level.ServerPlayer

object CobblemonNetwork {
    fun sendPacket(player: ServerPlayer, packet: NetworkPacket<*>) = packet.sendToPlayer(player)
}
