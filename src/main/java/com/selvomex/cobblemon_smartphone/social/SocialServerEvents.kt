package com.selvomex.cobblemon_smartphone.social

import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.SocialCapabilitiesPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncMutedPlayersPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncSocialMutePacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncUnreadPacket
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/** The social network's part of the server's life; the loader's entry class calls these. */
object SocialServerEvents {
    /** A joining player gets the social capabilities, their muted players, notification preferences and unread total. */
    fun onLogin(player: ServerPlayer) {
        val data = SocialData.get(player.server)
        // Capabilities go first, so the client knows what the server allows before the rest
        // arrives.
        SocialCapabilitiesPacket.fromServerConfig().sendToPlayer(player)
        SyncMutedPlayersPacket(data.mutedBy(player.uuid).toList()).sendToPlayer(player)
        SyncSocialMutePacket(data.notificationPrefs(player.uuid)).sendToPlayer(player)
        SyncUnreadPacket(data.unreadTotal(player.uuid)).sendToPlayer(player)
    }

    /** A leaving player's requests, call and upload end. */
    fun onLogout(player: ServerPlayer) {
        SmartphoneInteractionManager.onLogout(player)
        CallManager.onLogout(player.server, player)
        SocialPhotoManager.onLogout(player)
        // Limiter state is dropped, so a player who rejoins starts with no counted requests.
        SocialRequestLimiter.clear(player.uuid)
    }

    /**
     * Runs every server tick; only calls need timed work here.
     */
    fun tick(server: MinecraftServer) = CallManager.tick(server)

    /**
     * These objects outlive a server, so their in-memory state is emptied before another one
     * starts.
     */
    fun onServerStopped() {
        CallManager.clear()
        SocialPhotoManager.clear()
    }
}
