/*
 * Applies a server-sent feed post change on the client by scheduling it onto the client thread.
 * The same deleted id and post are passed first to the feed cache and then to the profile cache.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialFeedCache
import com.selvomex.cobblemon_smartphone.client.social.SocialProfileCache
import com.selvomex.cobblemon_smartphone.network.packet.FeedPostUpdatePacket

import net.minecraft.client.Minecraft

object FeedPostUpdateHandler : ClientNetworkPacketHandler<FeedPostUpdatePacket> {
    override fun handle(packet: FeedPostUpdatePacket, client: net.minecraft.client.Minecraft) {
        // Defers the cache writes to the client's main thread instead of running them inside the
        // network callback.
        client.execute {
            SocialFeedCache.applyUpdate(packet.deletedId, packet.post)
            SocialProfileCache.applyPostUpdate(packet.deletedId, packet.post)
        }
    }
}
