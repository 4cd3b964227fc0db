/*
 * Wraps a calendar event for transfer. The event writes itself with writeToBuf, and
 * CalendarEvent.readFromBuf rebuilds it, with the announce flag after it.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.calendar.CalendarEvent
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf

/**
 * Adds or updates [event] in the server calendar; [announceInSocial] requests a social announcement too.
 */
class UpsertServerCalendarEventPacket(
    val event: CalendarEvent,
    val announceInSocial: Boolean = false
) : CobblemonSmartphoneNetworkPacket<UpsertServerCalendarEventPacket> {

    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        event.writeToBuf(buffer)
        // The flag follows the event, so readFromBuf must read exactly the bytes writeToBuf wrote,
        // or decode reads this boolean from the wrong position.
        buffer.writeBoolean(announceInSocial)
    }

    companion object {
        val ID = smartphoneResource("upsert_server_calendar_event")

        fun decode(buffer: RegistryFriendlyByteBuf): UpsertServerCalendarEventPacket {
            val event = CalendarEvent.readFromBuf(buffer)
            val announce = buffer.readBoolean()
            return UpsertServerCalendarEventPacket(event, announce)
        }
    }
}
