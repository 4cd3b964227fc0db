/*
 * Picks the SmartphoneTheme to show by walking a fallback chain: the theme stored on the given
 * stack, then on the smartphone found for the client player, then the player's saved preferences,
 * then the client-preferred id, and finally the default theme. The two volatile fields are set
 * from outside and read on each resolve.
 */
package com.selvomex.cobblemon_smartphone.theme

import com.selvomex.cobblemon_smartphone.util.PreferencesSaver
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack

object SmartphoneThemeHelper {
    const val THEME_TAG = "cobblemon_smartphone:theme"
    const val WALLPAPER_TAG = "cobblemon_smartphone:wallpaper" // fallback

    /**
     * The setter is renamed on the JVM so it does not clash with the explicit
     * setClientPreferredTheme below; the provider's getter is renamed likewise for
     * getClientPlayerProvider.
     */
    @Volatile
    @set:JvmName("clientPreferredThemeValue")
    var clientPreferredTheme: String? = null

    @Volatile
    @get:JvmName("clientPlayerProviderValue")
    var clientPlayerProvider: (() -> Player?)? = null

    // The call forms the Settings screen, the theme sync and the skin helper use.
    fun setClientPreferredTheme(themeId: String?) {
        clientPreferredTheme = themeId
    }

    fun getClientPlayerProvider(): (() -> Player?)? = clientPlayerProvider

    fun resolveCurrentTheme(smartphoneStack: ItemStack?): SmartphoneTheme {
        if (smartphoneStack != null && !smartphoneStack.isEmpty) {
            val stackTheme = smartphoneStack.getTheme()
            if (!stackTheme.isNullOrBlank()) {
                return SmartphoneThemeRegistry.getTheme(stackTheme)
            }
        }

        // With no provider set, or one that returns null, every player-based step is skipped.
        val player = clientPlayerProvider?.invoke()
        if (player != null) {
            val playerSmartphone = SmartphoneHelper.getSmartphone(player)
            if (playerSmartphone != null && !playerSmartphone.isEmpty) {
                val playerTheme = playerSmartphone.getTheme()
                if (!playerTheme.isNullOrBlank()) {
                    return SmartphoneThemeRegistry.getTheme(playerTheme)
                }
            }

            if (player is PreferencesSaver) {
                // A blank or absent "theme" entry falls back to "wallpaper"; if both are blank,
                // the chain continues to the client-preferred theme.
                player.`cobblemonsmartphone$getSavedPreferences`()?.let { prefs ->
                    val savedTheme = prefs.getString("theme").takeIf { it.isNotBlank() }
                        ?: prefs.getString("wallpaper").takeIf { it.isNotBlank() }
                    if (!savedTheme.isNullOrBlank()) {
                        return SmartphoneThemeRegistry.getTheme(savedTheme)
                    }
                }
            }
        }

        clientPreferredTheme?.let { theme ->
            if (theme.isNotBlank()) {
                return SmartphoneThemeRegistry.getTheme(theme)
            }
        }

        return SmartphoneThemeRegistry.getTheme("cobblemon_smartphone:default")
    }
}
