// Stand-in for Cobblemon's ElementalType (the host is served by no registry): a Pokémon type, named
// as in the lang keys cobblemon.type.<name>.
package com.cobblemon.mod.common.api.types

import net.minecraft.network.chat.Component

data class ElementalType(val name: String) {
    val displayName get() = Component.translatableWithFallback("cobblemon.type.$name", name.replaceFirstChar { it.uppercase() })
}
