/*
 * Applies a like or unlike on the server thread after the social switch and the LIKE rate limit,
 * then rebuilds the post for each viewer. Whether anything happens at all depends on the result of
 * setLike, so asking for the state the post already has sends nothing.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.FeedPostUpdatePacket
import com.selvomex.cobblemon_smartphone.network.packet.LikePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.PushNotificationPacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.social.SocialNotificationType
import com.selvomex.cobblemon_smartphone.social.SocialNotificationView
import com.selvomex.cobblemon_smartphone.social.SocialPostView
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * A player likes or unlikes a post. A change is sent to every online player (each with their own
 * view); a new like of someone else's post notifies its author.
 */
object LikePostHandler : ServerNetworkPacketHandler<LikePostPacket> {
    override fun handle(packet: LikePostPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.LIKE)) return@execute
            val data = SocialData.get(server)
            // A false result ends the request with no broadcast and no notification.
            if (!data.setLike(packet.postId, player.uuid, packet.liked)) return@execute
            // Read after the change, so the broadcast shows the change.
            val post = data.postById(packet.postId) ?: return@execute
            // Unlike new posts, this also reaches viewers who muted the author, since no mute
            // check is made.
            server.playerList.players.forEach { viewer ->
                FeedPostUpdatePacket(0L, SocialPostView.of(post, viewer.uuid, server)).sendToPlayer(viewer)
            }
            // Only a like notifies, never an unlike, and liking one's own post is skipped; the
            // author gets the push only if online and addNotification returned a notification.
            if (packet.liked && post.authorUuid != player.uuid) {
                val notif = data.addNotification(post.authorUuid, player.uuid, player.gameProfile.name, SocialNotificationType.LIKE, post.id)
                val author = server.playerList.getPlayer(post.authorUuid)
                if (notif != null && author != null) PushNotificationPacket(SocialNotificationView.of(notif, server)).sendToPlayer(author)
            }
        }
    }
}
