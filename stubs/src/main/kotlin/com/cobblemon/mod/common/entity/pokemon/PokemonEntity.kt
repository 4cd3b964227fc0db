// Stand-in for Cobblemon's PokemonEntity (the host is served by no registry): a Pokémon out in a
// level, owned by the player whose party or PC holds it (none for a wild one); the Pokédex scanner
// reads its species, form and shininess.
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.battles.BattleRegistry
import com.cobblemon.mod.common.pokedex.scanner.PokedexEntityData
import com.cobblemon.mod.common.pokedex.scanner.ScannableEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level

class PokemonEntity(level: Level, val pokemon: Pokemon) : LivingEntity(level), ScannableEntity {
    val ownerUUID: UUID? = pokemon.store?.uuid

    /** The owner, while in this level. */
    val owner: Player? get() = ownerUUID?.let { id -> level().players().firstOrNull { it.uuid == id } }

    val isBattling: Boolean get() = BattleRegistry.battles.any { it.involves(pokemon) }

    /** Plays the species' cry; the stand-in has no sound to play. */
    fun cry() {}

    override fun resolvePokemonScan() = PokedexEntityData(pokemon.species, pokemon.form, pokemon.shiny)
}
