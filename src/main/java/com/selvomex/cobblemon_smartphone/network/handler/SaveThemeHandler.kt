package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.SaveThemePacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncThemePacket
import com.selvomex.cobblemon_smartphone.theme.setTheme
import com.selvomex.cobblemon_smartphone.util.PreferencesSaver
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Keeps the theme a player picked on their phone and in their saved preferences (under "theme" and
 * "wallpaper", as the theme resolution reads them), and tells their client with SyncThemePacket.
 */
object SaveThemeHandler : ServerNetworkPacketHandler<SaveThemePacket> {
    override fun handle(packet: SaveThemePacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            // Without a phone in hand, only the saved preferences change.
            SmartphoneHelper.getSmartphone(player)?.setTheme(packet.themeId)
            (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`().apply {
                putString("theme", packet.themeId)
                // The same id goes under both keys, so picking a theme also sets the wallpaper.
                putString("wallpaper", packet.themeId)
            }
            // Sent even when the player holds no phone.
            SyncThemePacket(packet.themeId).sendToPlayer(player)
        }
    }
}
