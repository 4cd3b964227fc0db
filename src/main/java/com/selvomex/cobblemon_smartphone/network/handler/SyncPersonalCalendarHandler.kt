/*
 * Applies the server's personal calendar sync on the client, handing the calendar data and the
 * server-event permission flag to CalendarClientState on the client's main thread.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.CalendarClientState
import com.selvomex.cobblemon_smartphone.network.packet.SyncPersonalCalendarPacket
import net.minecraft.client.Minecraft

object SyncPersonalCalendarHandler : ClientNetworkPacketHandler<SyncPersonalCalendarPacket> {
    override fun handle(packet: SyncPersonalCalendarPacket, client: Minecraft) {
        client.execute {
            // The permission flag from the packet goes in the same call as the personal data, so
            // both reach the client state together.
            CalendarClientState.setPersonalFromServer(packet.data, packet.canManageServerEvents)
        }
    }
}
