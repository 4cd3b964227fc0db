// Stand-in for Cobblemon's Pokémon events (the host is served by no registry): a capture, and a trade
// that has been carried out.
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.trade.TradeParticipant
import net.minecraft.server.level.ServerPlayer

class PokemonCapturedEvent(val pokemon: Pokemon, val player: ServerPlayer)

interface TradeEvent {
    class Post(val tradeParticipant1: TradeParticipant, val tradeParticipant2: TradeParticipant) : TradeEvent
}
