// Stand-in for Cobblemon's ServerConfirmedRegisterPacket (the host is served by no registry): tells a
// client its Pokédex registered a species and what it newly learned.
package com.cobblemon.mod.common.net.messages.client.pokedex

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.api.pokedex.PokedexLearnedInformation
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class ServerConfirmedRegisterPacket(private val species: ResourceLocation, private val newInformation: PokedexLearnedInformation) :
    NetworkPacket<ServerConfirmedRegisterPacket> {
    override val id: ResourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon", "server_confirmed_register")

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUtf(species.toString())
        buffer.writeEnum(newInformation)
    }
}
