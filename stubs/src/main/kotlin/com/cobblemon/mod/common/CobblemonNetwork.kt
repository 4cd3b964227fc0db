// Stand-in for Cobblemon's CobblemonNetwork (the host is served by no registry): sends one of
// Cobblemon's own packets to a player's client, and handles those the local client receives
// (standin.Network hands them over): the PC and the Pokédex open their screens.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.client.gui.PCScreen
import com.cobblemon.mod.common.client.gui.PokedexScreen
import com.cobblemon.mod.common.net.messages.client.pokedex.PokedexUIPacket
import com.cobblemon.mod.common.net.messages.client.storage.pc.OpenPCPacket
import net.minecraft.client.Minecraft
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.server.level.ServerPlayer

object CobblemonNetwork {
    fun sendPacket(player: ServerPlayer, packet: NetworkPacket<*>) = packet.sendToPlayer(player)

    fun handleOnClient(packet: CustomPacketPayload, client: Minecraft) {
        // Other packets do nothing here; Cobblemon runs each one's handler.
        when (packet) {
            is OpenPCPacket -> client.setScreen(PCScreen())
            is PokedexUIPacket -> client.setScreen(PokedexScreen())
        }
    }
}
