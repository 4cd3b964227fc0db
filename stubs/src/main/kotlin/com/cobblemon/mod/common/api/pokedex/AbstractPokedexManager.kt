// Stand-in for Cobblemon's Pokédex (the host is served by no registry): per species and form, what a
// player has seen or caught and which looks ("normal", "shiny") they have seen; saved to NBT.
package com.cobblemon.mod.common.api.pokedex

import com.cobblemon.mod.common.pokedex.scanner.PokedexEntityData
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceLocation

/**
 * Records are kept by species identifier and then by form name, in maps that keep insertion order.
 * A species' knowledge is the highest of its forms, in the enum's declaration order. encounter and
 * obtain only ever raise a form's progress, so an encounter after an obtain leaves OWNED, and both
 * add the seen look. Saving writes each form's Knowledge as the enum name and its ShinyStates
 * comma-joined. Loading clears every record first, and valueOf throws on an unknown Knowledge
 * name.
 */
abstract class AbstractPokedexManager {
    val speciesRecords: MutableMap<ResourceLocation, SpeciesDexRecord> = LinkedHashMap()

    fun getOrCreateSpeciesRecord(species: ResourceLocation) = speciesRecords.getOrPut(species) { SpeciesDexRecord() }

    fun getHighestKnowledgeForSpecies(species: ResourceLocation) = speciesRecords[species]?.knowledge ?: PokedexEntryProgress.UNREGISTERED

    /** What registering [data] would add. */
    fun getNewInformation(data: PokedexEntityData): PokedexLearnedInformation {
        val record = speciesRecords[data.apparentSpecies.resourceIdentifier]
        if (record == null || record.knowledge == PokedexEntryProgress.UNREGISTERED) return PokedexLearnedInformation.SPECIES
        val form = record.formRecords[data.form.name]
        if (form == null || form.knowledgeProgress == PokedexEntryProgress.UNREGISTERED) return PokedexLearnedInformation.FORM
        return if (shinyState(data.shiny) in form.seenShinyStates) PokedexLearnedInformation.NONE else PokedexLearnedInformation.VARIATION
    }

    fun encounter(data: PokedexEntityData) = register(data.apparentSpecies, data.form, data.shiny, PokedexEntryProgress.SEEN)

    fun obtain(pokemon: Pokemon) = register(pokemon.species, pokemon.form, pokemon.shiny, PokedexEntryProgress.OWNED)

    private fun register(species: Species, form: FormData, shiny: Boolean, progress: PokedexEntryProgress) {
        val record = getOrCreateSpeciesRecord(species.resourceIdentifier).getOrCreateFormRecord(form.name)
        if (record.knowledgeProgress < progress) record.knowledgeProgress = progress
        record.seenShinyStates.add(shinyState(shiny))
    }

    private fun shinyState(shiny: Boolean) = if (shiny) "shiny" else "normal"

    fun saveToNBT(): CompoundTag = CompoundTag().also { tag ->
        speciesRecords.forEach { (id, record) ->
            tag.put(id.toString(), CompoundTag().also { forms ->
                record.formRecords.forEach { (name, form) ->
                    forms.put(name, CompoundTag().apply {
                        putString("Knowledge", form.knowledgeProgress.name)
                        putString("ShinyStates", form.seenShinyStates.joinToString(","))
                    })
                }
            })
        }
    }

    fun loadFromNBT(tag: CompoundTag) {
        speciesRecords.clear()
        for (id in tag.allKeys) {
            val forms = tag.getCompound(id)
            val record = getOrCreateSpeciesRecord(ResourceLocation.parse(id))
            for (name in forms.allKeys) {
                val form = record.getOrCreateFormRecord(name)
                form.knowledgeProgress = PokedexEntryProgress.valueOf(forms.getCompound(name).getString("Knowledge"))
                forms.getCompound(name).getString("ShinyStates").split(',').filter { it.isNotEmpty() }.forEach { form.seenShinyStates.add(it) }
            }
        }
    }
}

class PokedexManager : AbstractPokedexManager()

class SpeciesDexRecord {
    val formRecords: MutableMap<String, FormDexRecord> = LinkedHashMap()

    /** The most known of any of its forms. */
    val knowledge: PokedexEntryProgress
        get() = formRecords.values.maxOfOrNull { it.knowledgeProgress } ?: PokedexEntryProgress.UNREGISTERED

    fun getOrCreateFormRecord(form: String) = formRecords.getOrPut(form) { FormDexRecord() }
}

class FormDexRecord {
    var knowledgeProgress = PokedexEntryProgress.UNREGISTERED
    val seenShinyStates: MutableSet<String> = LinkedHashSet()
}
