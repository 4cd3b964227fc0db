// Stand-in for Cobblemon's battle actors (the host is served by no registry): a side's participant
// and the Pokémon it brought; a player's actor brings the party as it was when the battle began.
package com.cobblemon.mod.common.battles.actor

import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.party
import java.util.UUID
import net.minecraft.server.level.ServerPlayer

abstract class BattleActor(val uuid: UUID, val pokemonList: List<Pokemon>)

class PlayerBattleActor(player: ServerPlayer) : BattleActor(player.uuid, player.party().toList()) {
    private val server = player.server

    /** The player, while online. */
    val entity: ServerPlayer? get() = server.playerList.getPlayer(uuid)
}
