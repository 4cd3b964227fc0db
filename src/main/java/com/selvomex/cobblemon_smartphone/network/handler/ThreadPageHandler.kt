/*
 * Client-side handler that passes every field of a received thread page packet (the other party's
 * UUID and name, the message list, and the hasMore and append flags) to
 * SocialDmCache.acceptThreadPage unchanged.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.network.packet.ThreadPagePacket
import net.minecraft.client.Minecraft

object ThreadPageHandler : ClientNetworkPacketHandler<ThreadPagePacket> {
    override fun handle(packet: ThreadPagePacket, client: Minecraft) {
        SocialDmCache.acceptThreadPage(
            otherUuid = packet.otherUuid,
            otherName = packet.otherName,
            messages = packet.messages,
            hasMore = packet.hasMore,
            append = packet.append
        )
    }
}
