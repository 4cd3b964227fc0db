/*
 * Keeps a player's social notification settings in saved preferences as a bitmask, with the older
 * "social_muted" boolean kept in step. read and write are shortcuts for the do-not-disturb flag
 * alone.
 */
package com.selvomex.cobblemon_smartphone.util

import com.selvomex.cobblemon_smartphone.social.SocialNotificationPrefs
import net.minecraft.server.level.ServerPlayer

object SocialMuteStorage {
    fun readPrefs(player: ServerPlayer): SocialNotificationPrefs {
        val prefs = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()
        // Fall back to the legacy mute flag when no bitmask has been stored yet
        return if (prefs.contains("social_notif_prefs")) {
            SocialNotificationPrefs.fromBitmask(prefs.getInt("social_notif_prefs"))
        } else {
            SocialNotificationPrefs(doNotDisturb = prefs.getBoolean("social_muted"))
        }
    }

    fun writePrefs(player: ServerPlayer, settings: SocialNotificationPrefs) {
        val prefs = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()
        prefs.putInt("social_notif_prefs", settings.toBitmask())
        // Mirroring doNotDisturb into the legacy key keeps it equal to the flag held in the
        // bitmask.
        prefs.putBoolean("social_muted", settings.doNotDisturb)
    }

    fun read(player: ServerPlayer): Boolean {
        return readPrefs(player).doNotDisturb
    }

    fun write(player: ServerPlayer, muted: Boolean) {
        // Reading the stored settings first leaves the other notification settings unchanged while
        // only doNotDisturb changes.
        val updated = readPrefs(player).copy(doNotDisturb = muted)
        writePrefs(player, updated)
    }
}
