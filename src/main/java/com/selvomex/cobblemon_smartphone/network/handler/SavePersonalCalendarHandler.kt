/*
 * Saves a player's personal calendar data from the client through CalendarPersonalStorage. The
 * write runs on the server thread and only while enableCalendar is on; otherwise the data is
 * discarded silently, and in neither case is anything sent back.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.calendar.CalendarPersonalStorage
import com.selvomex.cobblemon_smartphone.network.packet.SavePersonalCalendarPacket
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object SavePersonalCalendarHandler : ServerNetworkPacketHandler<SavePersonalCalendarPacket> {
    override fun handle(packet: SavePersonalCalendarPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableCalendar) return@execute
            CalendarPersonalStorage.write(player, packet.data)
        }
    }
}
