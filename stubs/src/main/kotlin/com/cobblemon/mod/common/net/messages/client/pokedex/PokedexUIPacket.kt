// Stand-in for Cobblemon's packet that opens the Pokédex on a player's client (the host is served by
// no registry): the launcher keeps it in standin.Network.received(player).
package com.cobblemon.mod.common.net.messages.client.pokedex

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.client.pokedex.PokedexType
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class PokedexUIPacket(private val type: PokedexType) : NetworkPacket<PokedexUIPacket> {
    override val id: ResourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon", "pokedex_ui")

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeEnum(type)
    }
}
