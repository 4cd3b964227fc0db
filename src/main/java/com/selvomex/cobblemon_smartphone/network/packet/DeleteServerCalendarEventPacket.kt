package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.calendar.CalendarEvent
import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Requests deletion of a server calendar event.
 *
 * @param eventId ID of the event to delete, sent truncated to 64 characters.
 */
class DeleteServerCalendarEventPacket(
    val eventId: String
) : CobblemonSmartphoneNetworkPacket<DeleteServerCalendarEventPacket> {

    companion object {
        val ID = smartphoneResource("delete_server_calendar_event")

        /**
         * Deserializes the packet from the network buffer.
         *
         * @param buffer The buffer containing encoded data.
         * @return A new DeleteServerCalendarEventPacket instance.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): DeleteServerCalendarEventPacket {
            // The 64 limit matches encode; a longer string from the sender makes readUtf throw
            // instead of decoding.
            val eventId = buffer.readUtf(CalendarEvent.MAX_ID_LENGTH)
            return DeleteServerCalendarEventPacket(eventId)
        }
    }

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // take(64) caps the string at 64 characters before writing, so writeUtf's 64 limit is not
        // exceeded by a long ID.
        buffer.writeUtf(eventId.take(CalendarEvent.MAX_ID_LENGTH), CalendarEvent.MAX_ID_LENGTH)
    }
}
