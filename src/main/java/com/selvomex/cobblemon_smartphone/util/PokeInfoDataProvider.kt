/*
 * Turns Cobblemon's species registry into plain data classes for the PokeInfo screens. `all` maps
 * each implemented species to a SpeciesInfo and sorts the rows with ORDER. `getAllDetails`
 * resolves a species by id, name or dex number through findSpecies, then calls `detail` once per
 * form. `detail` lays the form's non-null values over the species' own. Nothing is cached, so each
 * call reads the registry as it is at that moment.
 */
package com.selvomex.cobblemon_smartphone.util

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.resources.ResourceLocation

/**
 * PokeInfo's data, read from Cobblemon's species registry: the species list (on the server, for
 * the list screen), every form's details of one species, and species lookups by name or id.
 */
object PokeInfoDataProvider {
    /**
     * One list row; speciesId is the species' resource identifier as a string, such as
     * "cobblemon:pikachu".
     */
    data class SpeciesInfo(
        val speciesId: String,
        val name: String,
        val dexNumber: Int,
        val primaryType: String,
        val secondaryType: String?,
    )

    /**
     * The six stats as plain numbers; a stat missing from the source map is 0 (see stats).
     */
    data class StatsInfo(val hp: Int, val attack: Int, val defence: Int, val specialAttack: Int, val specialDefence: Int, val speed: Int)

    /**
     * descriptionKey is built in detail as cobblemon.ability.<lowercased name>.desc.
     */
    data class AbilityInfo(val name: String, val isHidden: Boolean, val descriptionKey: String)

    /** A translation key with its arguments, translated on the client. */
    data class LocalizedText(val key: String, val args: List<String> = emptyList())

    /**
     * targetName is the registered species' name, or the identifier path when the registry has no
     * such species.
     */
    data class EvoInfo(val targetName: String, val methods: List<LocalizedText>)

    /**
     * method is the learn method string as given, and accuracy is truncated to an Int.
     */
    data class MoveInfo(
        val level: Int,
        val name: String,
        val method: String,
        val type: String,
        val category: String,
        val power: Int,
        val accuracy: Int,
    )

    /** Where and how the species spawns: biome ids, level range and weight. */
    data class SpawnInfo(val biomes: List<String>, val minLevel: Int, val maxLevel: Int, val weight: Float)

    /**
     * One per form: types, height, weight, base stats, abilities and moves come from the form
     * where it sets them, and everything else from the species, so every form of a species shares
     * availableForms, spawns and evolutions.
     */
    data class SpeciesDetail(
        val speciesId: String,
        val name: String,
        val dex: Int,
        val primaryType: String,
        val secondaryType: String?,
        val height: Float,
        val weight: Float,
        val baseStats: StatsInfo,
        val evYield: StatsInfo,
        val abilities: List<AbilityInfo>,
        val preEvolution: String?,
        val evolutions: List<EvoInfo>,
        val moves: List<MoveInfo>,
        val catchRate: Int,
        val baseExp: Int,
        val growthRate: String,
        val baseFriendship: Int,
        val eggGroups: List<String>,
        val eggCycles: Int,
        val maleRatio: Float,
        val spawnEntries: List<SpawnInfo>,
        val spawnBiomes: List<String>,
        val availableForms: List<String>,
        val selectedForm: String,
    )

    /** The canonical order: dex number (unnumbered last), canonical entry first, name, then id. */
    val ORDER: Comparator<SortableSpecies> =
        AllSpeciesIdThenComparator(AllNameThenComparator(AllCanonicalThenComparator(AllDexNumberComparator())))

    /**
     * Every implemented species in [ORDER]. A species is the canonical entry of its dex number when
     * the registry gives it for that number.
     */
    fun all(): List<SpeciesInfo> = PokemonSpecies.implemented
        .map { SortableSpecies(info(it), PokemonSpecies.getByPokedexNumber(it.nationalPokedexNumber) === it) }
        .sortedWith(ORDER)
        .map { it.info }

    /**
     * Always uses the species' own types, never a form's.
     */
    private fun info(species: Species) = SpeciesInfo(
        species.resourceIdentifier.toString(),
        species.name,
        species.nationalPokedexNumber,
        species.primaryType.name,
        species.secondaryType?.name,
    )

    /** One detail per form of the species [speciesId] (an id, a name or a dex number); empty if unknown. */
    fun getAllDetails(speciesId: String): List<SpeciesDetail> {
        // findSpecies is tried first, so a name or path such as "25" would win over dex number 25;
        // only when it fails is a numeric string tried as a dex number.
        val species = findSpecies(speciesId)
            ?: speciesId.toIntOrNull()?.let { PokemonSpecies.getByPokedexNumber(it) }
            ?: return emptyList()
        // Form names in the species' own order; the details follow that order, and each detail
        // gets this same list.
        val forms = species.forms.map { it.name }
        return forms.map { detail(species, forms, it) }
    }

    private fun detail(species: Species, forms: List<String>, form: String): SpeciesDetail {
        // Spawns belong to the species, not the form; IntRange's first and last are both
        // inclusive, so 5..20 gives minLevel 5 and maxLevel 20.
        val spawns = species.spawns.map { spawn ->
            SpawnInfo(spawn.biomes.map { it.toString() }, spawn.levelRange.first, spawn.levelRange.last, spawn.weight)
        }
        // The name comes from species.forms, so getForm finds that same form.
        val formData = species.getForm(form)
        // When a form sets types they replace the species' completely: [electric, psychic] gives
        // primary electric and secondary psychic, and a one-type list gives a null secondary.
        val types = formData.types ?: species.types
        return SpeciesDetail(
            speciesId = species.resourceIdentifier.toString(),
            name = species.name,
            dex = species.nationalPokedexNumber,
            primaryType = types[0].name,
            secondaryType = types.getOrNull(1)?.name,
            height = formData.height ?: species.height,
            weight = formData.weight ?: species.weight,
            baseStats = stats(formData.baseStats ?: species.baseStats),
            evYield = stats(species.evYield),
            abilities = (formData.abilities ?: species.abilities).map {
                // "Static" gives the key cobblemon.ability.static.desc.
                AbilityInfo(it.name, it.hidden, "cobblemon.ability.${it.name.lowercase()}.desc")
            },
            preEvolution = species.preEvolution?.let { PokemonSpecies.getByIdentifier(it)?.name ?: it.path },
            evolutions = species.evolutions.map { evo ->
                EvoInfo(PokemonSpecies.getByIdentifier(evo.result)?.name ?: evo.result.path, evo.requirements.map(::requirementText))
            },
            moves = (formData.moves ?: species.moves)
                .sortedWith(compareBy({ it.method != "level_up" }, { it.method }, { it.level }, { it.move.name }))
                .map {
                    // Moves arrive sorted: false sorts before true, so level_up moves come first,
                    // then the other methods grouped by name, each ordered by level and then move
                    // name; a tm Thunderbolt thus follows a level_up Thunder Shock. An accuracy of
                    // 100.0 becomes 100.
                    MoveInfo(it.level, it.move.name, it.method, it.move.elementalType.name, it.move.damageCategory, it.move.power, it.move.accuracy.toInt())
                },
            catchRate = species.catchRate,
            baseExp = species.baseExperienceYield,
            growthRate = species.experienceGroup,
            baseFriendship = species.baseFriendship,
            eggGroups = species.eggGroups,
            eggCycles = species.eggCycles,
            maleRatio = species.maleRatio,
            spawnEntries = spawns,
            spawnBiomes = spawns.flatMap { it.biomes }.distinct(),
            availableForms = forms,
            selectedForm = form,
        )
    }

    /**
     * A map without some stat, such as an empty evYield, yields 0 for it rather than failing.
     */
    private fun stats(values: Map<Stats, Int>) = StatsInfo(
        values[Stats.HP] ?: 0, values[Stats.ATTACK] ?: 0, values[Stats.DEFENCE] ?: 0,
        values[Stats.SPECIAL_ATTACK] ?: 0, values[Stats.SPECIAL_DEFENCE] ?: 0, values[Stats.SPEED] ?: 0,
    )

    /** "level:16" gives the key cobblemon_smartphone.pokeinfo.evolution.level with argument "16". */
    private fun requirementText(requirement: String): LocalizedText {
        // Splits at the first colon; without a colon the whole requirement is the kind.
        val kind = requirement.substringBefore(':')
        // Empty when there is no colon, and empty arguments are dropped, so "item:thunder_stone"
        // gives kind item with argument "thunder_stone" and "trade" gives kind trade with none.
        val value = requirement.substringAfter(':', "")
        return LocalizedText("cobblemon_smartphone.pokeinfo.evolution.$kind", listOfNotNull(value.ifEmpty { null }))
    }

    /** The species with this identifier ("cobblemon:pikachu"), name or identifier path, or null. */
    fun findSpecies(nameOrId: String): Species? {
        // Blank input yields null rather than matching anything.
        val trimmed = nameOrId.trim()
        if (trimmed.isEmpty()) return null
        // Only text with a colon is tried as an identifier, lowercased so "Cobblemon:Pikachu"
        // finds cobblemon:pikachu; an unparsable or unknown id falls through to the name lookup.
        if (':' in trimmed) ResourceLocation.tryParse(trimmed.lowercase())?.let { id -> PokemonSpecies.getByIdentifier(id)?.let { return it } }
        // Gets the trimmed text in its original case.
        return PokemonSpecies.getByName(trimmed)
    }
}
