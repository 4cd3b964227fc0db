// Stand-in for Cobblemon's TradeStartedPacket (the host is served by no registry): opens the trade
// screen on a client, with the trading partner and the partner's party (empty slots as null).
package com.cobblemon.mod.common.net.messages.client.trade

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation

class TradeStartedPacket(val traderId: UUID, private val traderName: MutableComponent, private val traderParty: List<TradeablePokemon?>) :
    NetworkPacket<TradeStartedPacket> {
    override val id: ResourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon", "trade_started")

    /** What the partner's screen shows of one Pokémon. */
    class TradeablePokemon(pokemon: Pokemon) {
        val pokemonId: UUID = pokemon.uuid
        val species: ResourceLocation = pokemon.species.resourceIdentifier
        val aspects: Set<String> = pokemon.aspects
        val level: Int = pokemon.level
    }

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(traderId)
        buffer.writeUtf(traderName.string)
        buffer.writeVarInt(traderParty.size)
        for (p in traderParty) {
            buffer.writeBoolean(p != null)
            if (p == null) continue
            buffer.writeUUID(p.pokemonId)
            buffer.writeUtf(p.species.toString())
            buffer.writeVarInt(p.aspects.size)
            p.aspects.forEach { buffer.writeUtf(it) }
            buffer.writeVarInt(p.level)
        }
    }
}
