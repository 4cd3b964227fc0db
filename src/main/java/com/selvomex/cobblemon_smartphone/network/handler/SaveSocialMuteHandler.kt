package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.SaveSocialMutePacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncSocialMutePacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.util.SocialMuteStorage
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Stores the player's notification preferences (in SocialData, which decides on notifications for
 * offline players too, and on the player) and sends them back as stored.
 */
object SaveSocialMuteHandler : ServerNetworkPacketHandler<SaveSocialMutePacket> {
    override fun handle(packet: SaveSocialMutePacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            val data = SocialData.get(server)
            // Stored in SocialData so that notifications can follow them while the player is
            // offline.
            data.setNotificationPrefs(player.uuid, packet.prefs)
            // Also kept on the player.
            SocialMuteStorage.writePrefs(player, packet.prefs)
            // Sends back what SocialData holds after the write, not the packet's prefs, so the
            // client shows the stored version.
            SyncSocialMutePacket(data.notificationPrefs(player.uuid)).sendToPlayer(player)
        }
    }
}
