package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.MarkNotificationReadPacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/** Marks one of the player's notifications read, or all of them for id 0 (the client did so already). */
object MarkNotificationReadHandler : ServerNetworkPacketHandler<MarkNotificationReadPacket> {
    override fun handle(packet: MarkNotificationReadPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            // Id 0 marks all of the player's notifications. No rate limit applies, and no reply is
            // sent.
            SocialData.get(server).markNotificationRead(player.uuid, packet.notificationId)
        }
    }
}
