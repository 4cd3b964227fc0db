/*
 * Applies the server's total unread direct-message count by passing it to
 * SocialDmCache.setUnreadTotal, with no hop to the client's main thread.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.network.packet.SyncUnreadPacket
import net.minecraft.client.Minecraft

object SyncUnreadHandler : ClientNetworkPacketHandler<SyncUnreadPacket> {
    override fun handle(packet: SyncUnreadPacket, client: Minecraft) {
        SocialDmCache.setUnreadTotal(packet.total)
    }
}
