// Stand-in for Cobblemon's RenderablePokemon (the host is served by no registry): what a Pokémon
// model is drawn from, its species and aspects.
package com.cobblemon.mod.common.pokemon

class RenderablePokemon(val species: Species, val aspects: Set<String>)
