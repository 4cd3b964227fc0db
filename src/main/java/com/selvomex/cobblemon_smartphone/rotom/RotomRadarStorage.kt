/*
 * Loads and saves the radar config under the "rotom_radar" key of the player's saved-preferences
 * compound, reached by casting the player to PreferencesSaver. If the cast fails or no compound is
 * stored, read returns a default config.
 */
package com.selvomex.cobblemon_smartphone.rotom

import com.selvomex.cobblemon_smartphone.util.PreferencesSaver
import net.minecraft.nbt.Tag
import net.minecraft.server.level.ServerPlayer

/**
 * Stores Rotom Radar config in the player's saved preferences NBT.
 */
object RotomRadarStorage {

    fun read(player: ServerPlayer): RotomRadarConfig {
        val prefs = (player as? PreferencesSaver)?.`cobblemonsmartphone$getSavedPreferences`() ?: return RotomRadarConfig()
        if (!prefs.contains("rotom_radar", Tag.TAG_COMPOUND.toInt())) return RotomRadarConfig()
        return RotomRadarConfig.fromTag(prefs.getCompound("rotom_radar"))
    }

    fun write(player: ServerPlayer, config: RotomRadarConfig) {
        val prefs = (player as? PreferencesSaver)?.`cobblemonsmartphone$getSavedPreferences`() ?: return
        // The whole subtag is replaced, so callers should write back a complete config.
        prefs.put("rotom_radar", config.toTag())
    }
}
