/*
 * Client handler that passes a received notification list to the client cache.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialNotificationCache
import com.selvomex.cobblemon_smartphone.network.packet.NotificationListPacket
import net.minecraft.client.Minecraft

/** The player's notifications, newest first, replace the client's list. */
object NotificationListHandler : ClientNetworkPacketHandler<NotificationListPacket> {
    override fun handle(packet: NotificationListPacket, client: Minecraft) {
        // No hop to another thread is made here; acceptList is called straight from the handler.
        SocialNotificationCache.acceptList(packet.notifications)
    }
}
