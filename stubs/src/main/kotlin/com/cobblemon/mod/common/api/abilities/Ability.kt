// Stand-in for Cobblemon's Ability (the host is served by no registry): a Pokémon's ability by name,
// shown through its lang key cobblemon.ability.<name>.
package com.cobblemon.mod.common.api.abilities

class Ability(val name: String) {
    val displayName: String get() = "cobblemon.ability.$name"
}
