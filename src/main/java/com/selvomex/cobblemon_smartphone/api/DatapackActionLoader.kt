/*
 * Loads datapack app definitions on a data reload and keeps them for lookup and client sync.
 * Parsing runs on the background executor into a fresh map, and then the reload barrier is
 * awaited. Finally, on the game executor, the map replaces the old one in one assignment, so
 * readers see either the whole old set or the whole new one.
 */
package com.selvomex.cobblemon_smartphone.api

import com.google.gson.Gson
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.SyncedActionData
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import net.minecraft.server.packs.resources.PreparableReloadListener
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.util.profiling.ProfilerFiller

/**
 * The server's datapack apps, loaded with the data packs from `data/<ns>/smartphone_actions/**/*.json`;
 * an app without an `id` is named `<ns>:<path>`. Clients get them with SyncDatapackActionsPacket.
 */
object DatapackActionLoader : PreparableReloadListener {
    private const val PATH_PREFIX = "smartphone_actions"
    private val GSON = Gson()

    /**
     * The map is only ever replaced and never changed after it is published. Volatile makes each
     * new map visible to threads reading through getAction or getSyncData.
     */
    @Volatile
    private var actions: Map<String, DatapackActionDefinition> = emptyMap()

    /**
     * Lookups trim the id, so " ns:app " finds ns:app; keys were trimmed at load time too.
     */
    fun getAction(id: String): DatapackActionDefinition? = actions[id.trim()]

    fun getAllActions(): List<DatapackActionDefinition> = actions.values.toList()

    /**
     * Null textures go out as empty strings and the other optional fields as they are; the
     * function field is not sent to clients.
     */
    fun getSyncData(): List<SyncedActionData> = actions.values.map {
        SyncedActionData(
            id = it.id,
            texture = it.texture.orEmpty(),
            hoverTexture = it.hoverTexture.orEmpty(),
            requireUpgrade = it.requireUpgrade,
            requireMod = it.requireMod,
            cooldownSeconds = it.cooldownSeconds,
            patchouliBook = it.patchouliBook,
            openScreen = it.openScreen,
        )
    }

    override fun getName(): String = "cobblemon_smartphone:datapack_actions"

    override fun reload(
        barrier: PreparableReloadListener.PreparationBarrier,
        resourceManager: ResourceManager,
        preparationProfiler: ProfilerFiller,
        reloadProfiler: ProfilerFiller,
        backgroundExecutor: Executor,
        gameExecutor: Executor,
    ): CompletableFuture<Void> =
        CompletableFuture.supplyAsync({
            val loaded = LinkedHashMap<String, DatapackActionDefinition>()
            val files = resourceManager.listResources(PATH_PREFIX) { it.path.endsWith(".json") }
            // Files are read in sorted location order. When two files resolve to the same id, the
            // later one in that order wins, the same way on every load.
            for ((file, resource) in files.entries.sortedBy { it.key.toString() }) {
                try {
                    val def = resource.open().bufferedReader().use { GSON.fromJson(it, DatapackActionDefinition::class.java) }
                    // A blank id falls back to the file location without its folder and extension.
                    // For example, data/mypack/smartphone_actions/tools/map.json becomes
                    // mypack:tools/map.
                    val id = def.id.trim().ifEmpty { "${file.namespace}:${file.path.removePrefix("$PATH_PREFIX/").removeSuffix(".json")}" }
                    loaded[id] = def.copy(id = id)
                } catch (e: Exception) {
                    // A file that fails to read or parse is logged and skipped; the rest still
                    // load.
                    CobblemonSmartphone.LOGGER.error("Failed to load datapack smartphone action from {}", file, e)
                }
            }
            loaded
        }, backgroundExecutor)
            .thenCompose(barrier::wait)
            .thenAcceptAsync({ loaded ->
                actions = loaded
                CobblemonSmartphone.LOGGER.info("Loaded {} datapack smartphone actions", loaded.size)
            }, gameExecutor)
}
