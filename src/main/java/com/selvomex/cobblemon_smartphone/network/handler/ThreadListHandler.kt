/*
 * Applies a page of direct-message threads from the server by passing the threads and the hasMore
 * and append flags to SocialDmCache.acceptThreadList, without using client.execute.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.network.packet.ThreadListPacket
import net.minecraft.client.Minecraft

object ThreadListHandler : ClientNetworkPacketHandler<ThreadListPacket> {
    override fun handle(packet: ThreadListPacket, client: Minecraft) {
        SocialDmCache.acceptThreadList(packet.threads, packet.hasMore, packet.append)
    }
}
