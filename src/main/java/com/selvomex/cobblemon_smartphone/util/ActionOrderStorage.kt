/*
 * Saves a player's ordered action identifiers as one comma-joined string under "action_order" in
 * their saved preferences tag, and splits it back on read.
 */
package com.selvomex.cobblemon_smartphone.util

import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerPlayer

private const val ORDER_DELIMITER = ","

object ActionOrderStorage {
    fun read(player: ServerPlayer): List<String> {
        val prefs = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()
        val raw = prefs.getString("action_order")
        if (raw.isBlank()) return emptyList()
        // Blank pieces are dropped, and an entry containing a comma reads back as two.
        return raw.split(ORDER_DELIMITER).filter { it.isNotBlank() }
    }

    fun write(player: ServerPlayer, order: List<String>) {
        val prefs = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()
        prefs.putString("action_order", order.joinToString(ORDER_DELIMITER))
    }
}
