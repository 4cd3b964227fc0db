/*
 * Marks a DM thread read on the server thread and, only when markThreadRead reports a change,
 * sends that thread's state again through SendDmHandler.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.MarkThreadReadPacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/** The player has read their thread with another; a change sends the summary and unread total. */
object MarkThreadReadHandler : ServerNetworkPacketHandler<MarkThreadReadPacket> {
    override fun handle(packet: MarkThreadReadPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            val data = SocialData.get(server)
            // A false result means nothing changed, so no packet is sent and opening a thread that
            // is already read stays quiet.
            if (data.markThreadRead(player.uuid, packet.otherUuid)) {
                SendDmHandler.sendThreadState(server, data, player, packet.otherUuid)
            }
        }
    }
}
