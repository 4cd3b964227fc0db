/*
 * Turns captures, battle wins and completed trades into social records on the server. register
 * hooks three handlers into Cobblemon's event bus, and each one reads the enableSocial flag as an
 * event arrives. A handler then resolves the server, gets its SocialData and records the event
 * there. Only a shiny or legendary capture also adds a notification, pushes it to the player and
 * posts a chat line.
 */
package com.selvomex.cobblemon_smartphone.social

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.events.pokemon.TradeEvent
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.trade.PlayerTradeParticipant
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.PushNotificationPacket
import net.minecraft.network.chat.Component

object SocialEvents {
    private const val GOLD_COLOR = 0xFFD700

    /**
     * The flag is checked inside each handler rather than here, so a config change applies to
     * later events without registering again.
     */
    fun register() {
        CobblemonEvents.POKEMON_CAPTURED.subscribe { event -> handlePokemonCaptured(event) }
        CobblemonEvents.BATTLE_VICTORY.subscribe { event -> handleBattleVictory(event) }
        CobblemonEvents.TRADE_EVENT_POST.subscribe { event -> handleTradeCompleted(event) }
    }

    private fun handlePokemonCaptured(event: PokemonCapturedEvent) {
        val player = event.player
        val pokemon = event.pokemon
        val server = player.server ?: return

        if (!CobblemonSmartphone.config.features.enableSocial) return

        val isShiny = pokemon.shiny
        val isLegendary = pokemon.isLegendary()

        // Ordinary captures stop here, so no record, notification or chat line is made for them.
        if (!isShiny && !isLegendary) return

        val pokemonName = pokemon.species.name
        val message = "★ $pokemonName"

        val data = SocialData.get(server)
        data.recordCapture(player.uuid, player.gameProfile.name, isShiny, isLegendary)

        // The capturing player is both target and actor, so the notification is addressed to
        // themselves, with referenceId left at 0.
        val notif = data.addNotification(
            target = player.uuid,
            actor = player.uuid,
            actorName = player.gameProfile.name,
            type = SocialNotificationType.MENTION,
            referenceId = 0,
            message = message
        )

        // When addNotification returns null, no packet is pushed, but the capture is already
        // recorded and the chat line still goes out.
        if (notif != null) {
            PushNotificationPacket(SocialNotificationView.of(notif, server)).sendToPlayer(player)
        }

        // isShiny is tested first, so a shiny legendary gets the shiny message.
        val labelKey = if (isShiny) "message.nbp.social.captured_shiny" else "message.nbp.social.captured_legendary"
        player.sendSystemMessage(
            Component.translatable(labelKey, pokemonName)
                .withColor(GOLD_COLOR)
        )
    }

    private fun handleBattleVictory(event: BattleVictoryEvent) {
        if (!CobblemonSmartphone.config.features.enableSocial) return

        // Only player actors with an entity on a server-side level count; all other actors drop
        // out on both sides.
        val winners = event.winners
            .filterIsInstance<PlayerBattleActor>()
            .mapNotNull { it.entity }
            .filter { !it.level().isClientSide }
        val losers = event.losers
            .filterIsInstance<PlayerBattleActor>()
            .mapNotNull { it.entity }
            .filter { !it.level().isClientSide }

        // A battle is recorded only when each side has at least one such player.
        if (winners.isEmpty() || losers.isEmpty()) return
        val server = winners.first().server ?: return
        val data = SocialData.get(server)

        // Every winner is paired with every loser, so two winners and three losers give six
        // recordBattleResult calls.
        for (winner in winners) {
            for (loser in losers) {
                if (winner.uuid == loser.uuid) continue
                data.recordBattleResult(winner.uuid, winner.gameProfile.name, loser.uuid, loser.gameProfile.name)
            }
        }
    }

    private fun handleTradeCompleted(event: TradeEvent.Post) {
        if (!CobblemonSmartphone.config.features.enableSocial) return
        // Both participants must be players, or the trade is ignored.
        val p1 = (event.tradeParticipant1 as? PlayerTradeParticipant)?.player ?: return
        val p2 = (event.tradeParticipant2 as? PlayerTradeParticipant)?.player ?: return
        if (p1.level().isClientSide || p2.level().isClientSide) return
        // Trading with oneself records nothing.
        if (p1.uuid == p2.uuid) return

        val server = p1.server ?: return
        val data = SocialData.get(server)
        data.recordTrade(p1.uuid, p1.gameProfile.name, p2.uuid, p2.gameProfile.name)
    }
}
