/*
 * Server handler that returns the comments of one post as view objects. After the social feature
 * gate and the per-player REQUEST_COMMENTS limit, it looks up the post in SocialData, maps each
 * comment through SocialCommentView.of and replies with a CommentsListPacket.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.CommentsListPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestCommentsPacket
import com.selvomex.cobblemon_smartphone.social.SocialCommentView
import com.selvomex.cobblemon_smartphone.social.SocialData

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Handles comment list requests.
 *
 * Security: rate-limited; postId validated against SocialData (unknown → empty list).
 */
object RequestCommentsHandler : ServerNetworkPacketHandler<RequestCommentsPacket> {
    override fun handle(packet: RequestCommentsPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            // A disabled feature or a throttled request ends the task with no reply at all.
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.REQUEST_COMMENTS)) return@execute

            val data = SocialData.get(server)
            val post = data.postById(packet.postId)
            // An unknown postId and a post with no comments both give an empty list, so the reply
            // alone can't tell the two apart.
            val views = post?.comments?.map { comment ->
                SocialCommentView.of(comment, server)
            } ?: emptyList()

            // The reply echoes the requested postId, even when no such post exists.
            CommentsListPacket(postId = packet.postId, comments = views).sendToPlayer(player)
        }
    }
}
