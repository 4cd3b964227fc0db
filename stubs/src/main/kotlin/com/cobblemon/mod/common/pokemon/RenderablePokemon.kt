// Stand-in for Cobblemon's RenderablePokemon (the host is served by no registry): what a Pokémon model
// is drawn from — a species and its aspects (such as "shiny").
package com.cobblemon.mod.common.pokemon

data class RenderablePokemon(val species: Species, val aspects: Set<String>)
