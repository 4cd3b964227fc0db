// Stand-in for Cobblemon's Pokédex knowledge levels (the host is served by no registry): how much a
// player knows of a species or form, in increasing order, and what a scan would newly teach.
package com.cobblemon.mod.common.api.pokedex

enum class PokedexEntryProgress { UNREGISTERED, SEEN, OWNED }

/** SPECIES: the species is unknown; FORM: this form is; VARIATION: its shiny or normal look is. */
enum class PokedexLearnedInformation { NONE, SPECIES, FORM, VARIATION }
