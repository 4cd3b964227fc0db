package com.selvomex.cobblemon_smartphone.util

import net.minecraft.server.level.ServerPlayer

/**
 * Ids must not contain this delimiter, or they are read back split in two.
 */
private const val HIDDEN_DELIMITER = ","

/** The ids of the actions a player hides from the phone's grid, kept as ActionOrderStorage keeps the order. */
object HiddenActionsStorage {
    fun read(player: ServerPlayer): List<String> {
        val prefs = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()
        val raw = prefs.getString("hidden_actions")
        // An empty list is written as an empty string, and that reads back as an empty list.
        if (raw.isBlank()) return emptyList()
        // Empty entries, as from ",," or a trailing comma, are dropped.
        return raw.split(HIDDEN_DELIMITER).filter { it.isNotBlank() }
    }

    fun write(player: ServerPlayer, hidden: List<String>) {
        val prefs = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()
        // The whole list is replaced on each write; nothing is merged with the stored value.
        prefs.putString("hidden_actions", hidden.joinToString(HIDDEN_DELIMITER))
    }
}
