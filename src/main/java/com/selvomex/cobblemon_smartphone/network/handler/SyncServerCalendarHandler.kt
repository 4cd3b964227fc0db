/*
 * Applies the server-wide calendar events sent by the server by passing them to
 * CalendarClientState.setServerEventsFromServer on the client's main thread.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.CalendarClientState
import com.selvomex.cobblemon_smartphone.network.packet.SyncServerCalendarPacket
import net.minecraft.client.Minecraft

object SyncServerCalendarHandler : ClientNetworkPacketHandler<SyncServerCalendarPacket> {
    override fun handle(packet: SyncServerCalendarPacket, client: Minecraft) {
        // client.execute moves the update onto the client's main thread.
        client.execute {
            CalendarClientState.setServerEventsFromServer(packet.events)
        }
    }
}
