/*
 * Applies a theme id sent by the server in three steps: it records the id as the client's
 * preferred theme, writes it to the player's saved preferences when available, and sets it on the
 * player's smartphone item when one is found.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.SyncThemePacket
import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeHelper
import com.selvomex.cobblemon_smartphone.theme.setTheme
import com.selvomex.cobblemon_smartphone.util.PreferencesSaver
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft

/**
 * Client handler for SyncThemePacket.
 * Updates the local client's preferred theme, its saved preferences and the theme of its smartphone item.
 */
object SyncThemeHandler : ClientNetworkPacketHandler<SyncThemePacket> {
    override fun handle(packet: SyncThemePacket, client: Minecraft) {
        // This runs before the player check, so the preferred theme is recorded even when no
        // player exists yet.
        SmartphoneThemeHelper.setClientPreferredTheme(packet.themeId)
        
        // With no player, the method returns here and leaves the saved preferences and the item
        // unchanged.
        val player = client.player ?: return
        if (player is PreferencesSaver) {
            val prefs = player.`cobblemonsmartphone$getSavedPreferences`()
            if (prefs != null) {
                // The same theme id is written under both the "theme" key and the "wallpaper" key.
                prefs.putString("theme", packet.themeId)
                prefs.putString("wallpaper", packet.themeId)
            }
        }

        val smartphone = SmartphoneHelper.getSmartphone(player)
        // If getSmartphone returns null, no item is updated.
        smartphone?.setTheme(packet.themeId)
    }
}
