/*
 * Answers the phone's Pokédex request on the server thread: a player with a phone who passes the
 * Pokédex energy check gets Cobblemon's Pokédex UI packet.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.cobblemon.mod.common.net.messages.client.pokedex.PokedexUIPacket
import com.selvomex.cobblemon_smartphone.energy.SmartphoneEnergyHelper
import com.selvomex.cobblemon_smartphone.network.packet.OpenPokedexPacket
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/** Opens the player's Cobblemon Pokédex of the requested type from the phone. */
object OpenPokedexHandler : ServerNetworkPacketHandler<OpenPokedexPacket> {
    override fun handle(packet: OpenPokedexPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            // The phone is checked first, so energy is only asked for from a player who carries
            // one.
            if (SmartphoneHelper.getSmartphone(player) == null) return@execute
            if (!SmartphoneEnergyHelper.checkAndConsumeEnergy(player, "cobblemon_smartphone:pokedex")) return@execute
            // The requested type is forwarded unchanged to Cobblemon's UI packet.
            PokedexUIPacket(packet.type).sendToPlayer(player)
        }
    }
}
