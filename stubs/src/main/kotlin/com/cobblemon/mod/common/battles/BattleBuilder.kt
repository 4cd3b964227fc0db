// Stand-in for Cobblemon's battles (the host is served by no registry): starting a battle between two
// players (each must be free and have a Pokémon able to fight), the battles going on, and a battle's
// end, which posts BATTLE_VICTORY. The stand-in plays no turns: the launcher or a test ends it.
package com.cobblemon.mod.common.battles

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.battles.actor.BattleActor
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.isInBattle
import com.cobblemon.mod.common.util.party
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer

object BattleBuilder {
    fun pvp1v1(player1: ServerPlayer, player2: ServerPlayer): BattleStartResult {
        val errors = mutableListOf<Component>()
        if (player1.uuid == player2.uuid) errors += Component.translatable("cobblemon.battle.error.same_player")
        for (p in listOf(player1, player2)) {
            if (p.isInBattle()) errors += Component.translatable("cobblemon.battle.error.in_battle", p.name)
            if (p.party().none { !it.isFainted() }) errors += Component.translatable("cobblemon.battle.error.no_pokemon", p.name)
        }
        if (errors.isNotEmpty()) return ErroredBattleStart(errors)
        val battle = PokemonBattle(listOf(PlayerBattleActor(player1)), listOf(PlayerBattleActor(player2)))
        BattleRegistry.battles += battle
        return SuccessfulBattleStart()
    }
}

sealed class BattleStartResult

class SuccessfulBattleStart : BattleStartResult()

class ErroredBattleStart(private val errors: List<Component>) : BattleStartResult() {
    fun sendTo(player: ServerPlayer) = errors.forEach { player.sendSystemMessage(it) }
}

class PokemonBattle(val side1: List<BattleActor>, val side2: List<BattleActor>) {
    val actors get() = side1 + side2

    fun involves(pokemon: Pokemon) = actors.any { a -> a.pokemonList.any { it.uuid == pokemon.uuid } }

    /** Ends the battle with [winners] (one side) winning. */
    fun end(winners: List<BattleActor>) {
        BattleRegistry.battles -= this
        CobblemonEvents.BATTLE_VICTORY.post(BattleVictoryEvent(winners, actors - winners.toSet()))
    }
}

object BattleRegistry {
    val battles: MutableList<PokemonBattle> = java.util.concurrent.CopyOnWriteArrayList()

    fun getBattleByParticipatingPlayer(player: ServerPlayer) = battles.firstOrNull { b -> b.actors.any { it.uuid == player.uuid } }

    fun clear() = battles.clear()
}
