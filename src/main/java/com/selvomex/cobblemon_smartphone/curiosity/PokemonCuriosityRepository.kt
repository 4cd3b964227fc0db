package com.selvomex.cobblemon_smartphone.curiosity

import com.google.gson.Gson
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone

/**
 * The Rotom Dex's curiosity facts per species, read once from the mod's data file
 * (assets/cobblemon_smartphone/curiosity/pokemon_curiosities.json) on whichever side asks first.
 * A species is found by its display name or its id path, ignoring case, spaces and punctuation.
 */
object PokemonCuriosityRepository {
    /**
     * The leading slash resolves from the classpath root, not from this class's package.
     */
    private const val DATA_FILE = "/assets/cobblemon_smartphone/curiosity/pokemon_curiosities.json"

    /** One species' entry: its name, its dex label such as "#0025", and its fact per language code. */
    class Curiosity(
        val name: String?,
        val pokedex_number: String?,
        val description: Map<String, String>?,
    ) {
        /** The fact in [language], else in English, with markup and doubled spaces taken out. */
        fun getCleanDescription(language: String): String? {
            // The language code is lowercased before lookup. An entry with neither that language
            // nor "en" has no text.
            val text = description?.get(language.lowercase()) ?: description?.get("en") ?: return null
            // For example, "<b>Pika</b>\n  chu" becomes "Pika chu".
            return text.replace(Regex("<[^>]*>"), "").replace(Regex("\\s+"), " ").trim()
        }
    }

    /**
     * The file is read on the first lookup and kept. A failed read stays an empty list until
     * restart.
     */
    private val entries: List<Curiosity> by lazy { load() }

    private fun load(): List<Curiosity> = runCatching {
        // A missing resource means no facts and is not logged.
        val stream = PokemonCuriosityRepository::class.java.getResourceAsStream(DATA_FILE) ?: return emptyList()
        stream.reader(Charsets.UTF_8).use { Gson().fromJson(it, Array<Curiosity>::class.java).toList() }
    }.getOrElse {
        CobblemonSmartphone.LOGGER.warn("Could not read the Rotom curiosities: {}", it.toString())
        emptyList()
    }

    /**
     * For example, "Mr. Mime" and "mr_mime" both give "mrmime".
     */
    private fun key(name: String) = name.lowercase().filter { it.isLetterOrDigit() }

    /** The entry for [name]; when several share it, the one numbered [dexId]. */
    fun getCuriosity(name: String, dexId: Int): Curiosity? {
        val wanted = key(name)
        // A blank or punctuation-only name finds nothing, rather than matching entries whose key
        // is also empty.
        if (wanted.isEmpty()) return null
        val matches = entries.filter { it.name != null && key(it.name) == wanted }
        // The dex label "#0025" gives 25. With no number match, the first same-named entry wins.
        return matches.firstOrNull { it.pokedex_number?.filter(Char::isDigit)?.toIntOrNull() == dexId } ?: matches.firstOrNull()
    }
}
