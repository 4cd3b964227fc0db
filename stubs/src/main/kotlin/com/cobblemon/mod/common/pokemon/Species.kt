// Stand-in for Cobblemon's Species (the host is served by no registry): what every Pokémon of a kind
// shares — dex number, name, types, base stats, abilities, moves, evolutions, forms and where it
// spawns. Species are read from the stand-in's species files or made in code, and put in PokemonSpecies.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation

class Species(
    val name: String,
    val nationalPokedexNumber: Int,
    val primaryType: ElementalType,
    val secondaryType: ElementalType? = null,
    val baseStats: Map<Stats, Int> = emptyMap(),
    val abilities: List<PotentialAbility> = emptyList(),
    val moves: List<LearnableMove> = emptyList(),
    val preEvolution: ResourceLocation? = null,
    val evolutions: List<Evolution> = emptyList(),
    alternateForms: List<FormData> = emptyList(),
    val spawns: List<SpawnDetail> = emptyList(),
    val height: Float = 1f,
    val weight: Float = 1f,
    val catchRate: Int = 45,
    val baseExperienceYield: Int = 64,
    val experienceGroup: String = "medium_fast",
    val baseFriendship: Int = 50,
    val eggGroups: List<String> = emptyList(),
    val eggCycles: Int = 20,
    /** Share of males; negative for a genderless species. */
    val maleRatio: Float = 0.5f,
    val evYield: Map<Stats, Int> = emptyMap(),
    /** Tags such as "legendary" or "mythical". */
    val labels: Set<String> = emptySet(),
    val implemented: Boolean = true,
    resourceIdentifier: ResourceLocation? = null,
) {
    val resourceIdentifier: ResourceLocation = resourceIdentifier ?: ResourceLocation.fromNamespaceAndPath("cobblemon", showdownId())
    val standardForm = FormData("Normal")
    val forms: List<FormData> = listOf(standardForm) + alternateForms
    val types: List<ElementalType> get() = listOfNotNull(primaryType, secondaryType)
    val translatedName: MutableComponent
        get() = Component.translatableWithFallback("cobblemon.species.${resourceIdentifier.path}.name", name)

    /** The name lowercased with everything but letters and digits dropped: "Mr. Mime" gives "mrmime". */
    fun showdownId(): String = name.lowercase().filter { it in 'a'..'z' || it in '0'..'9' }

    fun getForm(name: String): FormData = forms.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: standardForm

    fun create(level: Int = 10): Pokemon = Pokemon().also { it.initialize(this, level) }

    override fun toString() = resourceIdentifier.toString()
}

/** A form of a species; its aspects (such as "alolan") tell it apart. What it sets (not null) replaces the species' own. */
data class FormData(
    val name: String,
    val aspects: List<String> = emptyList(),
    val types: List<ElementalType>? = null,
    val baseStats: Map<Stats, Int>? = null,
    val abilities: List<PotentialAbility>? = null,
    val moves: List<LearnableMove>? = null,
    val height: Float? = null,
    val weight: Float? = null,
)

data class PotentialAbility(val name: String, val hidden: Boolean = false)

data class MoveTemplate(val name: String, val elementalType: ElementalType, val damageCategory: String, val power: Int, val accuracy: Double)

/** How a species learns a move: "level_up" at [level], or "tm", "egg", "tutor". */
data class LearnableMove(val move: MoveTemplate, val method: String, val level: Int = 0)

/** Evolves into [result] once every requirement (e.g. "level:16", "item:thunder_stone") is met. */
data class Evolution(val result: ResourceLocation, val requirements: List<String> = emptyList())

data class SpawnDetail(val biomes: List<ResourceLocation>, val levelRange: IntRange, val weight: Float = 1f)
