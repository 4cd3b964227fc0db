/*
 * Sends a list of calendar events as a count followed by each event's own serialized form.
 * Encoding passes the list through CalendarEvent.sanitizeList with a limit of 500, and decoding
 * clamps the received count to the same 500.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.calendar.CalendarEvent
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class SyncServerCalendarPacket(
    val events: List<CalendarEvent>
) : CobblemonSmartphoneNetworkPacket<SyncServerCalendarPacket> {
    override val id: ResourceLocation = Companion.ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // The count written is the size of the sanitized list, not of the original, so it always
        // matches the number of events written below.
        val clean = CalendarEvent.sanitizeList(this.events, 500, true)
        buffer.writeVarInt(clean.size)
        for (ev in clean) {
            ev.writeToBuf(buffer)
        }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_server_calendar")
        fun decode(buffer: RegistryFriendlyByteBuf): SyncServerCalendarPacket {
            // A received count of 800 leads to 500 reads, and a negative count leads to none.
            val count: Int = buffer.readVarInt().coerceIn(0, 500)
            val events = (0 until count).map { CalendarEvent.readFromBuf(buffer) }
            return SyncServerCalendarPacket(events)
        }
    }
}
