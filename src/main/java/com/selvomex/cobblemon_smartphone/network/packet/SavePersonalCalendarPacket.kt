/*
 * Carries a player's personal calendar as four sections that are written and read in one fixed
 * order: the events, the server reminder IDs, the seen server event IDs, and then the 24-hour
 * clock flag. CalendarEvent serializes its own events. Each ID list is a VarInt count followed by
 * UTF strings capped at CalendarEvent.MAX_ID_LENGTH.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.calendar.CalendarEvent
import com.selvomex.cobblemon_smartphone.calendar.CalendarPersonalStorage
import com.selvomex.cobblemon_smartphone.calendar.PersonalCalendarData
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Persists the player's personal calendar payload on the server.
 */
class SavePersonalCalendarPacket(
    val data: PersonalCalendarData
) : CobblemonSmartphoneNetworkPacket<SavePersonalCalendarPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // sanitizeList is called with 200, which is the same number that decode clamps the event
        // count to.
        val cleanEvents = CalendarEvent.sanitizeList(data.events, 200, false)
        buffer.writeVarInt(cleanEvents.size)
        for (event in cleanEvents) {
            event.writeToBuf(buffer)
        }
        // Only the first MAX_TRACKED_IDS IDs are sent, which matches the bound that decode clamps
        // each ID count to.
        val reminderIds = data.serverReminderIds.take(CalendarPersonalStorage.MAX_TRACKED_IDS)
        buffer.writeVarInt(reminderIds.size)
        for (reminderId in reminderIds) buffer.writeUtf(reminderId, CalendarEvent.MAX_ID_LENGTH)
        val seenIds = data.seenServerEventIds.take(CalendarPersonalStorage.MAX_TRACKED_IDS)
        buffer.writeVarInt(seenIds.size)
        for (seenId in seenIds) buffer.writeUtf(seenId, CalendarEvent.MAX_ID_LENGTH)
        buffer.writeBoolean(data.use24Hour)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("save_personal_calendar")

        fun decode(buffer: RegistryFriendlyByteBuf): SavePersonalCalendarPacket {
            val eventCount = buffer.readVarInt().coerceIn(0, 200)
            val events = (0 until eventCount).map { CalendarEvent.readFromBuf(buffer) }
            val reminderCount = buffer.readVarInt().coerceIn(0, CalendarPersonalStorage.MAX_TRACKED_IDS)
            // The LinkedHashSet keeps arrival order and drops repeats, so IDs read as a, b, a give
            // the set {a, b}.
            val reminderIds = LinkedHashSet<String>(reminderCount)
            for (i in 0 until reminderCount) reminderIds.add(buffer.readUtf(CalendarEvent.MAX_ID_LENGTH))
            val seenCount = buffer.readVarInt().coerceIn(0, CalendarPersonalStorage.MAX_TRACKED_IDS)
            val seenIds = LinkedHashSet<String>(seenCount)
            for (i in 0 until seenCount) seenIds.add(buffer.readUtf(CalendarEvent.MAX_ID_LENGTH))
            // The flag is read last because encode writes it after both ID lists.
            val use24h = buffer.readBoolean()
            return SavePersonalCalendarPacket(
                PersonalCalendarData(
                    events = events,
                    serverReminderIds = reminderIds,
                    seenServerEventIds = seenIds,
                    use24Hour = use24h,
                )
            )
        }
    }
}
