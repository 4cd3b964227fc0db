// Stand-in for Cobblemon's PokemonSpecies (the host is served by no registry): the registry of
// species. The launcher loads the stand-in's own species files (data/<namespace>/species/*.json) when
// the host boots; tests may register more, a species replacing the one of the same identifier.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.pokemon.Evolution
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.PotentialAbility
import com.cobblemon.mod.common.pokemon.Species
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager

object PokemonSpecies {
    private val byId = LinkedHashMap<ResourceLocation, Species>()

    val species: Collection<Species> get() = byId.values.toList()
    val implemented: List<Species> get() = byId.values.filter { it.implemented }

    fun register(vararg species: Species) = species.forEach { byId[it.resourceIdentifier] = it }

    /** Registers every species file under species/ of [resources]; the file's name is the species' identifier path. */
    fun load(resources: ResourceManager) {
        for ((file, resource) in resources.listResources("species") { it.path.endsWith(".json") }) {
            val id = ResourceLocation.fromNamespaceAndPath(file.namespace, file.path.removePrefix("species/").removeSuffix(".json"))
            resource.open().reader(Charsets.UTF_8).use { register(read(id, JsonParser.parseReader(it).asJsonObject)) }
        }
    }

    private fun strings(json: JsonObject, key: String) = json.getAsJsonArray(key)?.map { it.asString } ?: emptyList()

    private fun stats(json: JsonObject) = Stats.entries.associateWith { json[it.name.lowercase()].asInt }

    private fun abilities(json: JsonObject) = strings(json, "abilities").map { PotentialAbility(it) } +
        listOfNotNull(json["hiddenAbility"]?.let { PotentialAbility(it.asString, hidden = true) })

    /**
     * One species file: name, dex number, types, base stats by lowercased stat name, abilities and a
     * hidden one, forms (each a name, aspects and what it changes, under the same keys), and the rest
     * by Species' names.
     */
    private fun read(id: ResourceLocation, json: JsonObject): Species {
        val types = strings(json, "types").map(::ElementalType)
        return Species(
            name = json["name"].asString,
            nationalPokedexNumber = json["nationalPokedexNumber"].asInt,
            primaryType = types[0],
            secondaryType = types.getOrNull(1),
            baseStats = stats(json.getAsJsonObject("baseStats")),
            abilities = abilities(json),
            preEvolution = json["preEvolution"]?.let { ResourceLocation.parse(it.asString) },
            evolutions = json.getAsJsonArray("evolutions")?.map { e ->
                val evolution = e.asJsonObject
                Evolution(ResourceLocation.parse(evolution["result"].asString), evolution.getAsJsonArray("requirements").map { it.asString })
            } ?: emptyList(),
            alternateForms = json.getAsJsonArray("forms")?.map { f ->
                val form = f.asJsonObject
                FormData(
                    name = form["name"].asString,
                    aspects = strings(form, "aspects"),
                    types = form["types"]?.let { strings(form, "types").map(::ElementalType) },
                    baseStats = form.getAsJsonObject("baseStats")?.let(::stats),
                    abilities = form["abilities"]?.let { abilities(form) },
                    height = form["height"]?.asFloat,
                    weight = form["weight"]?.asFloat,
                )
            } ?: emptyList(),
            height = json["height"].asFloat,
            weight = json["weight"].asFloat,
            catchRate = json["catchRate"].asInt,
            baseExperienceYield = json["baseExperienceYield"].asInt,
            experienceGroup = json["experienceGroup"].asString,
            eggGroups = strings(json, "eggGroups"),
            eggCycles = json["eggCycles"].asInt,
            maleRatio = json["maleRatio"].asFloat,
            labels = strings(json, "labels").toSet(),
            resourceIdentifier = id,
        )
    }

    fun getByIdentifier(identifier: ResourceLocation): Species? = byId[identifier]

    /** By the species' name or identifier path, ignoring case. */
    fun getByName(name: String): Species? =
        byId.values.firstOrNull { it.name.equals(name, ignoreCase = true) || it.resourceIdentifier.path.equals(name, ignoreCase = true) }

    fun getByPokedexNumber(ndex: Int, namespace: String = "cobblemon"): Species? =
        byId.values.firstOrNull { it.nationalPokedexNumber == ndex && it.resourceIdentifier.namespace == namespace }
}
