/*
 * Server handler that toggles whether the sending player follows a target UUID, notifies the
 * target of a new follow, and replies with the target's refreshed profile. The work is queued onto
 * the server thread. It is then gated by the social feature flag and the TOGGLE_FOLLOW rate limit
 * before SocialData is read or changed.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.PushNotificationPacket
import com.selvomex.cobblemon_smartphone.network.packet.ToggleFollowPacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.social.SocialNotificationType
import com.selvomex.cobblemon_smartphone.social.SocialNotificationView
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object ToggleFollowHandler : ServerNetworkPacketHandler<ToggleFollowPacket> {
    override fun handle(packet: ToggleFollowPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.TOGGLE_FOLLOW)) return@execute

            val data = SocialData.get(server)
            val targetPlayer = server.playerList.getPlayer(packet.targetUuid)
            // The name is resolved in three steps: the online player's profile, then the stored
            // social profile (skipped if blank), then the server's profile cache. If all three
            // fail, the request is dropped and nothing is toggled.
            val targetName = targetPlayer?.gameProfile?.name
                ?: data.findProfile(packet.targetUuid)?.name?.takeIf { it.isNotBlank() }
                ?: server.profileCache?.get(packet.targetUuid)?.orElse(null)?.name
                ?: return@execute
            val isNowFollowing = data.toggleFollow(
                followerUuid = player.uuid,
                followerName = player.gameProfile.name,
                targetUuid = packet.targetUuid,
                targetName = targetName
            )

            // Only a new follow creates a notification, and an unfollow does not. A packet is
            // pushed only when addNotification returned one and the target is online.
            if (isNowFollowing) {
                val notif = data.addNotification(
                    target = packet.targetUuid,
                    actor = player.uuid,
                    actorName = player.gameProfile.name,
                    type = SocialNotificationType.FOLLOW
                )
                if (notif != null && targetPlayer != null) {
                    PushNotificationPacket(SocialNotificationView.of(notif, server)).sendToPlayer(targetPlayer)
                }
            }

            // This is sent after both a follow and an unfollow, so the requester's view of the
            // target shows the new state.
            RequestProfileHandler.sendProfileResponse(server, player, packet.targetUuid)
        }
    }
}
