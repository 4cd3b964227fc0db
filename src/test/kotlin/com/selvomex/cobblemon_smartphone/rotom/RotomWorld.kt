package com.selvomex.cobblemon_smartphone.rotom

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import standin.Host

/** What the Rotom tests place in the world: the species, wild Pokémon and a ready Rotom phone. */
object RotomWorld {
    val ROTOM = Species("Rotom", 479, ElementalType("electric"), maleRatio = -1f)
    val PIKACHU = Species("Pikachu", 25, ElementalType("electric"))
    val EEVEE = Species("Eevee", 133, ElementalType("normal"))

    init {
        PokemonSpecies.register(ROTOM, PIKACHU, EEVEE)
    }

    /** A Pokémon entity of [pokemon] standing [dz] blocks in front (+Z) of [player]. */
    fun spawn(player: ServerPlayer, pokemon: Pokemon, dz: Double = 3.0): PokemonEntity =
        PokemonEntity(player.serverLevel(), pokemon).also {
            // Same height; only Z is offset, so a player with yaw 0 faces the Pokémon.
            it.setPos(player.x, player.y, player.z + dz)
            player.serverLevel().addFreshEntity(it)
        }

    /** Puts a phone with a level-20 Rotom fused in into [player]'s main hand. */
    fun giveRotomPhone(player: ServerPlayer): ItemStack {
        val phone = ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE)
        // The Rotom is saved into the phone before the phone is flagged as a Rotom phone.
        SmartphoneHelper.saveFusedPokemon(phone, ROTOM.create(20), Host.registryAccess())
        SmartphoneHelper.setRotomPhone(phone, true)
        // The selected slot is the main hand. The stack put there is the one returned, so the
        // tests' later checks see what happens to the held phone.
        player.inventory.items[player.inventory.selected] = phone
        return phone
    }
}
