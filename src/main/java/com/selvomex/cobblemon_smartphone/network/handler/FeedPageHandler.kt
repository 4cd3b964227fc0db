/*
 * Client-side handler that hands a received page of feed posts to SocialFeedCache, along with the
 * flags saying whether more pages exist and whether to append.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialFeedCache
import com.selvomex.cobblemon_smartphone.network.packet.FeedPagePacket
import net.minecraft.client.Minecraft

object FeedPageHandler : ClientNetworkPacketHandler<FeedPagePacket> {
    override fun handle(packet: FeedPagePacket, client: Minecraft) {
        SocialFeedCache.accept(packet.posts, packet.hasMore, packet.append)
    }
}
