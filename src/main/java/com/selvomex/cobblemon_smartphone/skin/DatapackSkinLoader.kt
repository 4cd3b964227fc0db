/*
 * Loads smartphone skin definitions from data pack JSON files during a resource reload. Files are
 * parsed on the background executor, the loader waits at the reload barrier, and then the stored
 * list is swapped and handed to the registry on the game executor. The list is guarded by its own
 * lock, so readers of skins get a snapshot.
 */
package com.selvomex.cobblemon_smartphone.skin

import com.google.gson.JsonParser
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import net.minecraft.server.packs.resources.PreparableReloadListener
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.util.profiling.ProfilerFiller

object DatapackSkinLoader : PreparableReloadListener {
    private const val DIR = "smartphone_skins"

    /**
     * Replaced as a whole on each reload, and only read or written inside
     * synchronized(definitions).
     */
    private val definitions = mutableListOf<SmartphoneSkin>()

    /**
     * Returns a copy taken under the lock, so callers can iterate it while a reload swaps the
     * contents.
     */
    val skins: List<SmartphoneSkin>
        get() = synchronized(definitions) { definitions.toList() }

    override fun reload(
        barrier: PreparableReloadListener.PreparationBarrier,
        resourceManager: ResourceManager,
        preparationProfiler: ProfilerFiller,
        reloadProfiler: ProfilerFiller,
        backgroundExecutor: Executor,
        gameExecutor: Executor
    ): CompletableFuture<Void> =
        CompletableFuture.supplyAsync({
            buildList {
                // Files under this folder that do not end in .json are skipped.
                val resources = resourceManager.listResources(DIR) { it.path.endsWith(".json") }
                for ((location, resource) in resources) {
                    // Each file is handled on its own. A malformed file, or JSON that is not an
                    // object (asJsonObject throws), is logged and skipped without aborting the
                    // rest.
                    try {
                        resource.open().use { stream ->
                            val json = JsonParser.parseReader(BufferedReader(InputStreamReader(stream, Charsets.UTF_8))).asJsonObject
                            val skin = SmartphoneSkinRegistry.parseSkinJson(location, json, null)
                            // Null parse results and any file claiming the built-in default id are
                            // dropped. Duplicate ids are not filtered here.
                            if (skin != null && skin.id != SmartphoneSkin.DEFAULT_ID) {
                                add(skin)
                            }
                        }
                    } catch (e: Exception) {
                        CobblemonSmartphone.LOGGER.warn(
                            "Failed to parse datapack smartphone skin '{}': {}",
                            location,
                            e.message
                        )
                    }
                }
            }
        }, backgroundExecutor)
            .thenCompose(barrier::wait)
            .thenAcceptAsync({ loaded ->
                synchronized(definitions) {
                    // Clearing and refilling under one lock means readers never see a half-filled
                    // list.
                    definitions.clear()
                    definitions.addAll(loaded)
                }
                // The registry receives the same loaded list, after the stored copy is updated.
                SmartphoneSkinRegistry.updateDatapackSkins(loaded)
            }, gameExecutor)
}
