// Stand-in for Cobblemon's Pokédex scanning (the host is served by no registry): an entity the
// Pokédex scanner can read, and what a scan of it shows.
package com.cobblemon.mod.common.pokedex.scanner

import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Species

interface ScannableEntity {
    /** What the scanner reads from this entity, or null when it shows nothing to scan. */
    fun resolvePokemonScan(): PokedexEntityData?
}

data class PokedexEntityData(val apparentSpecies: Species, val form: FormData, val shiny: Boolean)
