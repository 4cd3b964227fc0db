/*
 * Lets an operator delete a server-wide calendar event and then pushes the updated event list to
 * every online player. The request is dropped with no message when the calendar feature is off,
 * when the sender lacks the operator level, or when the event id is not found.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.calendar.CalendarServerData
import com.selvomex.cobblemon_smartphone.network.packet.DeleteServerCalendarEventPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncServerCalendarPacket
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object DeleteServerCalendarEventHandler : ServerNetworkPacketHandler<DeleteServerCalendarEventPacket> {
    override fun handle(
        packet: DeleteServerCalendarEventPacket,
        server: MinecraftServer,
        player: ServerPlayer,
    ) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableCalendar) return@execute
            if (!player.hasPermissions(CalendarServerData.OP_PERMISSION_LEVEL)) return@execute

            val data = CalendarServerData.get(server)
            // No sync is broadcast when removeEvent reports that nothing was removed.
            if (!data.removeEvent(packet.eventId)) return@execute

            // The whole current list is sent, not just the removed id.
            val sync = SyncServerCalendarPacket(data.listEvents())
            server.playerList.players.forEach(sync::sendToPlayer)
        }
    }
}
