/*
 * Accepts a player's comment on a social post on the server thread, then rebroadcasts the post and
 * its comment list to every online player and notifies the post author and any mentioned players.
 * Checks run in order: social enabled, post ban, request limiter, cooldown, non-empty text,
 * existing post, successful storage. Any failure ends the handler, some with an action-bar
 * message. lastComment is written only after the comment is stored, so rejected attempts do not
 * restart the wait.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.AddCommentPacket
import com.selvomex.cobblemon_smartphone.network.packet.CommentsListPacket
import com.selvomex.cobblemon_smartphone.network.packet.FeedPostUpdatePacket
import com.selvomex.cobblemon_smartphone.network.packet.PushNotificationPacket
import com.selvomex.cobblemon_smartphone.social.SocialCommentView
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.social.SocialMentionHelper
import com.selvomex.cobblemon_smartphone.social.SocialNotificationType
import com.selvomex.cobblemon_smartphone.social.SocialNotificationView
import com.selvomex.cobblemon_smartphone.social.SocialPostView
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import java.util.UUID

object AddCommentHandler : ServerNetworkPacketHandler<AddCommentPacket> {
    /**
     * Seconds since epoch of each player's last stored comment. It is read and written only inside
     * server.execute, so only on the server thread.
     */
    private val lastComment = mutableMapOf<UUID, Long>()
    override fun handle(packet: AddCommentPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) {
                player.displayClientMessage(
                    Component.translatable("message.nbp.social.disabled").withColor(ERROR_COLOR), true
                ); return@execute
            }
            val data = SocialData.get(server)
            if (data.isPostBanned(player.uuid)) {
                player.displayClientMessage(Component.translatable("message.nbp.social.post_banned").withColor(ERROR_COLOR), true); return@execute
            }
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.COMMENT)) return@execute
            val cd = CobblemonSmartphone.config.cooldowns.socialComment
            if (cd > 0) {
                // The cooldown is in whole seconds. With cd 30, a last comment at 1000 and now at
                // 1010, elapsed is 10 and the message shows 20. A player with no entry gets
                // elapsed equal to now, which passes.
                val now = System.currentTimeMillis() / 1000
                val elapsed = now - (lastComment[player.uuid] ?: 0L)
                if (elapsed < cd) {
                    player.displayClientMessage(Component.translatable("message.nbp.social.cooldown", (cd - elapsed).toInt()).withColor(ERROR_COLOR), true); return@execute
                }
            }
            // Trimming comes before truncation, so a comment of only spaces becomes empty and is
            // rejected below.
            val text = packet.text.trim().take(CobblemonSmartphone.config.social.maxCommentLength)
            if (text.isEmpty()) {
                player.displayClientMessage(Component.translatable("message.nbp.social.empty_comment").withColor(ERROR_COLOR), true); return@execute
            }
            val post = data.postById(packet.postId) ?: return@execute
            // A null result from addComment ends the handler silently and leaves the cooldown
            // unstamped.
            if (data.addComment(post.id, player.uuid, player.gameProfile.name, text) == null) return@execute
            lastComment[player.uuid] = System.currentTimeMillis() / 1000
            // Each player gets their own post view because SocialPostView.of takes the viewer's
            // UUID.
            server.playerList.players.forEach { p ->
                FeedPostUpdatePacket(0L, SocialPostView.of(post, p.uuid, server)).sendToPlayer(p)
            }
            val commentViews = post.comments.map { SocialCommentView.of(it, server) }
            val commentsPacket = CommentsListPacket(post.id, commentViews)
            server.playerList.players.forEach { commentsPacket.sendToPlayer(it) }

            // The author is not notified of their own comment. The notification is stored even
            // when the author is offline, but it is pushed only when they are online.
            if (post.authorUuid != player.uuid) {
                val notif = data.addNotification(
                    post.authorUuid, player.uuid, player.gameProfile.name,
                    SocialNotificationType.COMMENT, post.id, text.take(50)
                )
                if (notif != null) {
                    val authorPlayer = server.playerList.getPlayer(post.authorUuid)
                    if (authorPlayer != null) PushNotificationPacket(SocialNotificationView.of(notif, server)).sendToPlayer(authorPlayer)
                }
            }
            SocialMentionHelper.extractMentions(text).forEach { name ->
                val mentioned = server.playerList.getPlayerByName(name)
                // Online players are matched first, then stored profiles, so offline players can
                // still be mentioned. The commenter and the post author are skipped; the author is
                // covered by the comment notification above.
                val targetUuid = mentioned?.uuid ?: data.profileByName(name)?.uuid
                if (targetUuid != null && targetUuid != player.uuid && targetUuid != post.authorUuid) {
                    val notif = data.addNotification(
                        targetUuid, player.uuid, player.gameProfile.name,
                        SocialNotificationType.MENTION, post.id, text.take(50)
                    )
                    if (notif != null && mentioned != null) PushNotificationPacket(SocialNotificationView.of(notif, server)).sendToPlayer(mentioned)
                }
            }
        }
    }

    /**
     * Text color for the action-bar error messages.
     */
    private const val ERROR_COLOR = 0xFD0100
}
