/*
 * Handles a player's request to delete a comment on a social post. On the server thread it checks
 * the social feature flag and the rate limiter, then finds the post and the comment. The delete is
 * allowed only for the comment's author, the post's author or an operator. After removal, every
 * online player gets a post view built for them, then the full updated comment list.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.CommentsListPacket
import com.selvomex.cobblemon_smartphone.network.packet.DeleteCommentPacket
import com.selvomex.cobblemon_smartphone.network.packet.FeedPostUpdatePacket
import com.selvomex.cobblemon_smartphone.social.SocialCommentView
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.social.SocialPostView
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object DeleteCommentHandler : ServerNetworkPacketHandler<DeleteCommentPacket> {

    /**
     * Minimum permission level that lets a player delete any comment, whoever wrote it.
     */
    private const val OP_PERMISSION_LEVEL: Int = 2

    override fun handle(
        packet: DeleteCommentPacket,
        server: MinecraftServer,
        player: ServerPlayer,
    ) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            // The rate limit is checked before any lookup, and a missing post or comment ends the
            // request with no message.
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.DELETE_COMMENT)) return@execute

            val data = SocialData.get(server)
            val post = data.postById(packet.postId) ?: return@execute
            val comment = post.comments.firstOrNull { it.id == packet.commentId } ?: return@execute

            val isCommentAuthor = comment.authorUuid == player.uuid
            val isPostAuthor = post.authorUuid == player.uuid
            val isAdmin = player.hasPermissions(OP_PERMISSION_LEVEL)

            // Any one of the three roles is enough; for example, a post's author may remove other
            // players' comments on that post.
            if (!(isCommentAuthor || isPostAuthor || isAdmin)) {
                // The denial shows in the action bar, because the second argument is true, and is
                // coloured red.
                player.displayClientMessage(
                    Component.translatable("message.nbp.social.delete_comment_denied").withColor(0xFD0100),
                    true,
                )
                return@execute
            }

            data.removeComment(packet.postId, packet.commentId)

            // Views are built from each viewer's UUID, so every player gets a view made for them
            // rather than one shared copy.
            server.playerList.players.forEach { viewer ->
                FeedPostUpdatePacket(
                    0L,
                    SocialPostView.of(post, viewer.uuid, server),
                ).sendToPlayer(viewer)
            }

            // The comment list is the same for everyone, so one packet is built and sent to all
            // online players, not only those viewing the post.
            val commentViews = post.comments.map { SocialCommentView.of(it, server) }
            val pkt = CommentsListPacket(post.id, commentViews)
            server.playerList.players.forEach(pkt::sendToPlayer)
        }
    }
}
