/*
 * Saves a player's quick-action bindings, from slot number to action id, as one string under the
 * "quick_actions" preference. write flattens the map into that string and read parses it back.
 */
package com.selvomex.cobblemon_smartphone.util

import net.minecraft.server.level.ServerPlayer

private const val ENTRY_DELIMITER = ";"
private const val KEY_VALUE_DELIMITER = ":"

object QuickActionBindingsStorage {
    fun read(player: ServerPlayer): Map<Int, String> {
        val prefs = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()
        val raw = prefs.getString("quick_actions")
        if (raw.isBlank()) return emptyMap()
        return raw.split(ENTRY_DELIMITER)
            .filter { it.isNotBlank() }
            .mapNotNull { entry ->
                val parts = entry.split(KEY_VALUE_DELIMITER, limit = 2)
                val slot = parts.getOrNull(0)?.toIntOrNull() ?: return@mapNotNull null
                val actionId = parts.getOrNull(1) ?: return@mapNotNull null
                slot to actionId
            }
            .toMap()
    }

    fun write(player: ServerPlayer, bindings: Map<Int, String>) {
        val prefs = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()
        // {1=camera, 3=map} becomes "1:camera;3:map". An empty map writes an empty string, which
        // read returns as an empty map.
        val raw = bindings.entries.joinToString(ENTRY_DELIMITER) { (slot, actionId) ->
            "$slot$KEY_VALUE_DELIMITER$actionId"
        }
        prefs.putString("quick_actions", raw)
    }
}
