/*
 * Hands comments received from the server to the client comment cache, filed under the post they
 * belong to.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialCommentCache
import com.selvomex.cobblemon_smartphone.network.packet.CommentsListPacket
import net.minecraft.client.Minecraft

/** Stores fetched comments in the client comment cache. */
object CommentsListHandler : ClientNetworkPacketHandler<CommentsListPacket> {
    override fun handle(packet: CommentsListPacket, client: Minecraft) {
        // The post id keys the cache entry; this handler only stores the list and triggers nothing
        // else.
        SocialCommentCache
            .accept(packet.postId, packet.comments)
    }
}
