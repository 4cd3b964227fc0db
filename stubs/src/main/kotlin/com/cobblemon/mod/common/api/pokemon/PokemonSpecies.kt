// Stand-in for Cobblemon's PokemonSpecies (the host is served by no registry): the registry of
// species. The stand-in loads no game data; the launcher and tests register the species they need.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.resources.ResourceLocation

object PokemonSpecies {
    private val byId = LinkedHashMap<ResourceLocation, Species>()

    val species: Collection<Species> get() = byId.values.toList()
    val implemented: List<Species> get() = byId.values.filter { it.implemented }

    fun register(vararg species: Species) = species.forEach { byId[it.resourceIdentifier] = it }

    fun getByIdentifier(identifier: ResourceLocation): Species? = byId[identifier]

    /** By the species' name or identifier path, ignoring case. */
    fun getByName(name: String): Species? =
        byId.values.firstOrNull { it.name.equals(name, ignoreCase = true) || it.resourceIdentifier.path.equals(name, ignoreCase = true) }

    fun getByPokedexNumber(ndex: Int, namespace: String = "cobblemon"): Species? =
        byId.values.firstOrNull { it.nationalPokedexNumber == ndex && it.resourceIdentifier.namespace == namespace }
}
