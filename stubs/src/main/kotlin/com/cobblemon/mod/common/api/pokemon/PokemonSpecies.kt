// Stand-in for Cobblemon's PokemonSpecies (the host is served by no registry): the species registry.
// This host loads no species data, so no identifier names a species.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.resources.ResourceLocation

object PokemonSpecies {
    fun getByIdentifier(identifier: ResourceLocation): Species? = null
}
