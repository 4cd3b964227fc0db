// Stand-in for Cobblemon's event hub (the host is served by no registry): the events the mod listens
// to or fires. Subscribers run in the order they subscribed, each time an event is posted.
package com.cobblemon.mod.common.api.events

import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.api.events.pokedex.scanning.PokemonScannedEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.events.pokemon.TradeEvent
import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent
import java.util.concurrent.CopyOnWriteArrayList

object CobblemonEvents {
    val POKEMON_CAPTURED = EventObservable<PokemonCapturedEvent>()
    val BATTLE_VICTORY = EventObservable<BattleVictoryEvent>()
    val TRADE_EVENT_POST = EventObservable<TradeEvent.Post>()
    val POKEMON_SCANNED = EventObservable<PokemonScannedEvent>()
    val POKEMON_INTERACTION_GUI_CREATION = EventObservable<PokemonInteractionGUICreationEvent>()
}

class EventObservable<T> {
    private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

    fun subscribe(handler: (T) -> Unit) {
        handlers += handler
    }

    fun post(vararg events: T) = events.forEach { e -> handlers.forEach { it(e) } }

    fun emit(vararg events: T) = post(*events)
}
