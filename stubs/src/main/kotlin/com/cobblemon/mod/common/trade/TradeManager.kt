// Stand-in for Cobblemon's trades (the host is served by no registry): a trade's two participants with
// their parties, and the trades going on; a trade carried out swaps the two offered Pokémon between
// the parties, ends and posts TRADE_EVENT_POST (the launcher's console carries trades out).
package com.cobblemon.mod.common.trade

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.TradeEvent
import com.cobblemon.mod.common.api.storage.PlayerPartyStore
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.party
import java.util.UUID
import net.minecraft.server.level.ServerPlayer

interface TradeParticipant {
    val uuid: UUID
    val party: PlayerPartyStore
}

class PlayerTradeParticipant(val player: ServerPlayer) : TradeParticipant {
    override val uuid: UUID get() = player.uuid
    override val party get() = player.party()
}

class ActiveTrade(val player1: TradeParticipant, val player2: TradeParticipant) {
    fun involves(uuid: UUID) = player1.uuid == uuid || player2.uuid == uuid

    /** [offer1] of player1's party goes to player2's and [offer2] the other way; the trade is over. */
    fun complete(offer1: Pokemon, offer2: Pokemon) {
        player1.party.remove(offer1)
        player2.party.remove(offer2)
        player1.party.add(offer2)
        player2.party.add(offer1)
        TradeManager.end(this)
        CobblemonEvents.TRADE_EVENT_POST.post(TradeEvent.Post(player1, player2))
    }
}

object TradeManager {
    private val activeTrades = mutableListOf<ActiveTrade>()

    fun getActiveTrade(playerId: UUID): ActiveTrade? = activeTrades.firstOrNull { it.involves(playerId) }

    internal fun end(trade: ActiveTrade) = activeTrades.remove(trade)

    internal fun clear() = activeTrades.clear()
}
