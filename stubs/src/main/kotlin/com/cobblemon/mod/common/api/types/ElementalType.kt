// Stand-in for Cobblemon's ElementalType (the host is served by no registry): a Pokémon type, named
// as in the lang keys cobblemon.type.<name>.
package com.cobblemon.mod.common.api.types

data class ElementalType(val name: String)
