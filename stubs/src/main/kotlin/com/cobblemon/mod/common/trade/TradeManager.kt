// Stand-in for Cobblemon's trades (the host is served by no registry): a trade's two participants with
// their parties, and the trades going on. Carrying a trade out is left to the launcher or a test
// (which posts TRADE_EVENT_POST).
package com.cobblemon.mod.common.trade

import com.cobblemon.mod.common.api.storage.PlayerPartyStore
import com.cobblemon.mod.common.util.party
import java.util.UUID
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer

interface TradeParticipant {
    val uuid: UUID
    val name: Component
    val party: PlayerPartyStore
}

class PlayerTradeParticipant(val player: ServerPlayer) : TradeParticipant {
    override val uuid: UUID get() = player.uuid
    override val name: Component get() = player.name
    override val party get() = player.party()
}

class ActiveTrade(val player1: TradeParticipant, val player2: TradeParticipant) {
    fun involves(uuid: UUID) = player1.uuid == uuid || player2.uuid == uuid
}

object TradeManager {
    private val activeTrades = mutableListOf<ActiveTrade>()

    fun getActiveTrade(playerId: UUID): ActiveTrade? = activeTrades.firstOrNull { it.involves(playerId) }

    internal fun clear() = activeTrades.clear()
}
