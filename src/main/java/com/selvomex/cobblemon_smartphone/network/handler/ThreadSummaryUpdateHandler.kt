/*
 * Client-side handler that passes the one thread summary carried by an update packet straight to
 * SocialDmCache.applySummary, with no checks and no switch to another thread.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.network.packet.ThreadSummaryUpdatePacket
import net.minecraft.client.Minecraft

object ThreadSummaryUpdateHandler : ClientNetworkPacketHandler<ThreadSummaryUpdatePacket> {
    override fun handle(packet: ThreadSummaryUpdatePacket, client: Minecraft) {
        SocialDmCache.applySummary(packet.summary)
    }
}
