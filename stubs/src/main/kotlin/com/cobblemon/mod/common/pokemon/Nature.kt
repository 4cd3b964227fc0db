// Stand-in for Cobblemon's natures (the host is served by no registry): each of the 25 natures
// raises one stat by a tenth and lowers another (the five where both are the same change nothing).
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.pokemon.stats.Stats.ATTACK
import com.cobblemon.mod.common.api.pokemon.stats.Stats.DEFENCE
import com.cobblemon.mod.common.api.pokemon.stats.Stats.SPECIAL_ATTACK
import com.cobblemon.mod.common.api.pokemon.stats.Stats.SPECIAL_DEFENCE
import com.cobblemon.mod.common.api.pokemon.stats.Stats.SPEED
import net.minecraft.resources.ResourceLocation

class Nature(val name: ResourceLocation, private val increasedStat: Stats?, private val decreasedStat: Stats?) {
    val displayName: String get() = "${name.namespace}.nature.${name.path}"

    fun modifier(stat: Stats): Float = when (stat) {
        increasedStat -> 1.1f
        decreasedStat -> 0.9f
        else -> 1f
    }
}

object Natures {
    private val ORDER = listOf(ATTACK, DEFENCE, SPEED, SPECIAL_ATTACK, SPECIAL_DEFENCE)
    private val NAMES = listOf(
        "hardy", "lonely", "brave", "adamant", "naughty",
        "bold", "docile", "relaxed", "impish", "lax",
        "timid", "hasty", "serious", "jolly", "naive",
        "modest", "mild", "quiet", "bashful", "rash",
        "calm", "gentle", "sassy", "careful", "quirky",
    )

    /** Row: the raised stat, column: the lowered one, in [ORDER]. */
    private val all: List<Nature> = NAMES.mapIndexed { i, name ->
        val up = ORDER[i / 5]
        val down = ORDER[i % 5]
        Nature(ResourceLocation.fromNamespaceAndPath("cobblemon", name), up.takeIf { it != down }, down.takeIf { it != up })
    }

    fun getNature(name: ResourceLocation): Nature? = all.firstOrNull { it.name == name }

    fun getRandomNature(): Nature = all.random()
}
