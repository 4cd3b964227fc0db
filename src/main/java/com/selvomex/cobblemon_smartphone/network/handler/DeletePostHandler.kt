/*
 * Deletes a post on the server thread after the social switch, the DELETE rate limit and an
 * ownership check, then sends its removal to every client.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.DeletePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.FeedPostUpdatePacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/** The author (or an operator, level 2) deletes a post; every online player is told it is gone. */
object DeletePostHandler : ServerNetworkPacketHandler<DeletePostPacket> {
    private const val OP_PERMISSION_LEVEL = 2

    override fun handle(packet: DeletePostPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            // A refusal from the limiter drops the request with no reply, just like an unknown
            // post id.
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.DELETE)) return@execute
            val data = SocialData.get(server)
            val post = data.postById(packet.postId) ?: return@execute
            // Only the author or an operator gets past this; anyone else sees a red action-bar
            // refusal and the post stays.
            if (post.authorUuid != player.uuid && !player.hasPermissions(OP_PERMISSION_LEVEL)) {
                player.displayClientMessage(Component.translatable("message.nbp.social.delete_post_denied").withColor(0xFD0100), true)
                return@execute
            }
            data.removePost(post.id)
            // A post id with no view tells clients to remove the post, and it goes to every online
            // player with no mute check.
            val update = FeedPostUpdatePacket(post.id, null)
            server.playerList.players.forEach(update::sendToPlayer)
        }
    }
}
