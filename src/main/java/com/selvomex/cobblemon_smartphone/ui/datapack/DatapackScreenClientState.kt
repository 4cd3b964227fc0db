/*
 * Keeps a client-side, thread-safe cache of screen definitions and per-screen data snapshots, both
 * keyed by ids run through DatapackScreenLoader.normalizeId. Screens arrive in bulk via
 * acceptScreens or one at a time via registerLocal, and lookups fall back to DatapackScreenLoader
 * on a cache miss. Data snapshots are replaced whole on each update and can be cleared without
 * touching the screen templates.
 */
package com.selvomex.cobblemon_smartphone.ui.datapack

import java.util.concurrent.ConcurrentHashMap

object DatapackScreenClientState {

    /**
     * Keyed by the normalized id of the parsed screen, not the id given in the incoming pair.
     */
    private val clientScreens = ConcurrentHashMap<String, DatapackScreenDefinition>()
    private val dataSnapshots = ConcurrentHashMap<String, ScreenDataSnapshot>()

    data class ScreenDataSnapshot(
        val placeholders: Map<String, String> = emptyMap(),
        val lists: Map<String, List<Map<String, String>>> = emptyMap(),
        val updatedAtMs: Long = System.currentTimeMillis()
    )

    /** Заменить клиентские экраны разобранными парами (id, сырой JSON). */
    fun acceptScreens(entries: List<Pair<String, String>>) {
        clientScreens.clear()
        // Entries that fail to parse are skipped. If two entries share a normalized id, the later
        // one wins.
        entries.forEach { (id, rawJson) ->
            DatapackScreenLoader.parseScreen(rawJson, fallbackId = id)?.let { screen ->
                clientScreens[DatapackScreenLoader.normalizeId(screen.id)] = screen
            }
        }
    }

    /** Зарегистрировать локальный экран. */
    fun registerLocal(definition: DatapackScreenDefinition) {
        val key = DatapackScreenLoader.normalizeId(definition.id)
        // An id that normalizes to an empty string is ignored.
        if (key.isNotEmpty()) clientScreens[key] = definition
    }

    /** Найти экран в клиентском кеше, иначе через DatapackScreenLoader. */
    fun getScreen(id: String): DatapackScreenDefinition? =
        clientScreens[DatapackScreenLoader.normalizeId(id)] ?: DatapackScreenLoader.getScreen(id)

    /**
     * Returns a copy of the cached screens only, with no loader fallback.
     */
    fun getAllScreens(): List<DatapackScreenDefinition> =
        clientScreens.values.toList()

    /** Обновить сырые данные экрана (плейсхолдеры / динамические списки). */
    fun acceptData(
        screenId: String,
        placeholders: Map<String, String>,
        lists: Map<String, List<Map<String, String>>>
    ) {
        // Replaces any earlier snapshot and sets updatedAtMs to the current time.
        dataSnapshots[DatapackScreenLoader.normalizeId(screenId)] =
            ScreenDataSnapshot(placeholders = placeholders, lists = lists)
    }

    fun getData(screenId: String): ScreenDataSnapshot? =
        dataSnapshots[DatapackScreenLoader.normalizeId(screenId)]

    /** Сброс полного клиентского кеша. */
    fun clear() {
        clientScreens.clear()
        dataSnapshots.clear()
    }

    /** Сброс данных экрана (или всех экранов при null), не трогая сами шаблоны. */
    fun clearData(screenId: String? = null) {
        if (screenId == null) dataSnapshots.clear()
        else dataSnapshots.remove(DatapackScreenLoader.normalizeId(screenId))
    }
}
