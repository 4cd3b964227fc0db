// Stand-in for Cobblemon's PokedexType (the host is served by no registry): the kind of Pokédex
// screen to open.
package com.cobblemon.mod.common.client.pokedex

enum class PokedexType { NORMAL }
