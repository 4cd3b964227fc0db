/*
 * Loads smartphone screen definitions from JSON resources under smartphone_screens during a
 * datapack reload and keeps them for lookup and syncing. reload reads and parses every matching
 * file on the background executor into a fresh map, waits at the preparation barrier, then
 * installs that map on the game executor and invokes onReloadComplete. Entries are keyed by
 * normalizeId, so lookups and sync payloads share the same trimmed, lowercased key. The raw JSON
 * is kept beside each parsed definition so getSyncPayloads can send the exact source text.
 */
package com.selvomex.cobblemon_smartphone.ui.datapack

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.ModChecker
import kotlin.text.Charsets
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.PreparableReloadListener
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.util.profiling.ProfilerFiller

object DatapackScreenLoader : PreparableReloadListener {
    private const val PATH_PREFIX = "smartphone_screens"
    private const val JSON_EXTENSION = ".json"

    private data class LoadedScreen(
        val definition: DatapackScreenDefinition,
        val rawJson: String,
    )

    /**
     * Filled only by reload, which clears it and then puts in the whole new set; the getters read
     * from it.
     */
    private val serverScreens = ConcurrentHashMap<String, LoadedScreen>()

    /** Called after a datapack reload completes. */
    var onReloadComplete: (() -> Unit)? = null

    /**
     * The argument is normalized first, so " Foo:Bar " finds an entry stored as "foo:bar".
     */
    fun getScreen(id: String): DatapackScreenDefinition? = serverScreens[normalizeId(id)]?.definition

    fun getAllScreens(): List<DatapackScreenDefinition> = serverScreens.values.map { it.definition }

    /**
     * Each pair holds the normalized id and the JSON text exactly as read from the resource.
     */
    fun getSyncPayloads(): List<Pair<String, String>> = serverScreens.entries.map { it.key to it.value.rawJson }

    fun normalizeId(id: String): String = id.trim().lowercase()

    /**
     * Returns null when fromJson fails or when both the JSON id and fallbackId are blank.
     */
    fun parseScreen(rawJson: String, fallbackId: String? = null): DatapackScreenDefinition? {
        val parsed = DatapackScreenDefinition.fromJson(rawJson) ?: return null
        // The fallback is used only when the JSON's own id is blank, and the result is trimmed, so
        // " a:b " becomes "a:b".
        val resolvedId =
            parsed.id
                .ifBlank { fallbackId.orEmpty() }
                .trim()
        if (resolvedId.isBlank()) {
            return null
        }
        // A copy is made only when trimming or the fallback changed the id.
        return if (parsed.id == resolvedId) parsed else parsed.copy(id = resolvedId)
    }

    /**
     * Example: "mymod:smartphone_screens/menu/main.json" becomes "mymod:menu/main"; nested folders
     * stay in the path.
     */
    internal fun deriveIdFromResource(resourceId: ResourceLocation): String {
        val path =
            resourceId.path
                .removePrefix("$PATH_PREFIX/")
                .removeSuffix(JSON_EXTENSION)
        return "${resourceId.namespace}:$path"
    }

    override fun getName(): String = "cobblemon_smartphone:datapack_screens"

    override fun reload(
        barrier: PreparableReloadListener.PreparationBarrier,
        resourceManager: ResourceManager,
        preparationProfiler: ProfilerFiller,
        reloadProfiler: ProfilerFiller,
        backgroundExecutor: Executor,
        gameExecutor: Executor,
    ): CompletableFuture<Void> =
        CompletableFuture
            .supplyAsync({
                val loaded = LinkedHashMap<String, LoadedScreen>()
                val resources =
                    resourceManager.listResources(PATH_PREFIX) { id ->
                        id.path.endsWith(JSON_EXTENSION)
                    }
                // Sorting by full resource id fixes the load order, so when two files resolve to
                // the same normalized id the later one overwrites the earlier.
                for ((resourceId, _) in resources.entries.sortedBy { it.key.toString() }) {
                    try {
                        val rawJson =
                            resourceManager.getResourceOrThrow(resourceId).open().use { stream ->
                                stream.bufferedReader(Charsets.UTF_8).readText()
                            }
                        val def =
                            parseScreen(
                                rawJson,
                                fallbackId = deriveIdFromResource(resourceId),
                            )
                        if (def == null) {
                            CobblemonSmartphone.LOGGER.warn(
                                "Skipping invalid datapack screen JSON: {}",
                                resourceId,
                            )
                            continue
                        }
                        // Screens whose required mod is absent are left out entirely.
                        if (!def.requireMod.isNullOrBlank() &&
                            !ModChecker.isModLoaded(def.requireMod)
                        ) {
                            CobblemonSmartphone.LOGGER.info(
                                "Skipping datapack screen '{}': required mod '{}' not loaded",
                                def.id,
                                def.requireMod,
                            )
                            continue
                        }

                        loaded[normalizeId(def.id)] = LoadedScreen(def, rawJson)
                    } catch (e: Exception) {
                        // A failure while reading or parsing one file is logged, and the loop
                        // continues with the remaining files.
                        CobblemonSmartphone.LOGGER.error(
                            "Failed to load datapack screen from {}",
                            resourceId,
                            e,
                        )
                    }
                }
                loaded
            }, backgroundExecutor)
            .thenCompose(barrier::wait)
            .thenAcceptAsync({ loaded ->
                serverScreens.clear()
                // The preceding clear drops screens whose files no longer exist before the new set
                // is added.
                serverScreens.putAll(loaded)
                CobblemonSmartphone.LOGGER.info(
                    "Loaded {} datapack smartphone screens",
                    serverScreens.size,
                )
                // Runs on the game executor, after the new screens are in place.
                onReloadComplete?.invoke()
            }, gameExecutor)
}
