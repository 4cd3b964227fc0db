/*
 * Answers a player's request for their social notifications: the work runs inside server.execute,
 * stops silently if the social feature is off or the rate limiter refuses, then turns each stored
 * notification for the player into a view and sends the whole list back in one packet.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.NotificationListPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestNotificationsPacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.social.SocialNotificationView
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object RequestNotificationsHandler : ServerNetworkPacketHandler<RequestNotificationsPacket> {
    override fun handle(packet: RequestNotificationsPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            // A refused request gets no reply at all, not an empty list.
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.REQUEST_NOTIFICATIONS)) return@execute
            val data = SocialData.get(server)
            val notifs = data.notificationsFor(player.uuid)
            val views = notifs.map { SocialNotificationView.of(it, server) }
            NotificationListPacket(views).sendToPlayer(player)
        }
    }
}
