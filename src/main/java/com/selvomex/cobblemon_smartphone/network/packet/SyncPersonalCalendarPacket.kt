/*
 * Serializes a player's personal calendar (events, reminder ids, seen server event ids, 24-hour
 * setting) plus a server-event management flag, and rebuilds it on decode. Encode writes each list
 * as a VarInt count followed by its entries and then two booleans, and decode must read the same
 * fields in the same order. Both sides cap event counts at 200 and each id list at
 * CalendarPersonalStorage.MAX_TRACKED_IDS.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.calendar.CalendarEvent
import com.selvomex.cobblemon_smartphone.calendar.CalendarPersonalStorage
import com.selvomex.cobblemon_smartphone.calendar.PersonalCalendarData
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import java.util.LinkedHashSet

/**
 * Carries a player's personal calendar state together with whether that player
 * may manage server events. Lists are capped at 200 entries on both ends.
 */
class SyncPersonalCalendarPacket(
    val data: PersonalCalendarData,
    val canManageServerEvents: Boolean,
) : CobblemonSmartphoneNetworkPacket<SyncPersonalCalendarPacket> {

    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // Events are sanitized with the same 200 limit that decode clamps to, so the written count
        // stays within what the reader accepts.
        val clean = CalendarEvent.sanitizeList(data.events, 200, false)
        buffer.writeVarInt(clean.size)
        for (ev in clean) ev.writeToBuf(buffer)
        // take keeps the first ids in iteration order, so with a limit of 50 and 70 tracked ids
        // only the first 50 are sent.
        val rems = data.serverReminderIds.take(CalendarPersonalStorage.MAX_TRACKED_IDS)
        buffer.writeVarInt(rems.size)
        // Ids are written with the same length limit as the readUtf calls in decode.
        for (id in rems) buffer.writeUtf(id, CalendarEvent.MAX_ID_LENGTH)
        val seens = data.seenServerEventIds.take(CalendarPersonalStorage.MAX_TRACKED_IDS)
        buffer.writeVarInt(seens.size)
        for (id in seens) buffer.writeUtf(id, CalendarEvent.MAX_ID_LENGTH)
        buffer.writeBoolean(data.use24Hour)
        buffer.writeBoolean(canManageServerEvents)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_personal_calendar")

        fun decode(buffer: RegistryFriendlyByteBuf): SyncPersonalCalendarPacket {
            // A negative count becomes 0 and a count above 200 becomes 200.
            val eventCount = buffer.readVarInt().coerceIn(0, 200)
            val events = (0 until eventCount).map { CalendarEvent.readFromBuf(buffer) }
            val remCount = buffer.readVarInt().coerceIn(0, CalendarPersonalStorage.MAX_TRACKED_IDS)
            // The LinkedHashSet keeps wire order and drops repeated ids, so it can end up smaller
            // than remCount.
            val reminders = LinkedHashSet<String>(remCount)
            repeat(remCount) { reminders.add(buffer.readUtf(CalendarEvent.MAX_ID_LENGTH)) }
            val seenCount = buffer.readVarInt().coerceIn(0, CalendarPersonalStorage.MAX_TRACKED_IDS)
            val seen = LinkedHashSet<String>(seenCount)
            repeat(seenCount) { seen.add(buffer.readUtf(CalendarEvent.MAX_ID_LENGTH)) }
            // The two booleans must be read in the order encode wrote them, or the 24-hour setting
            // and the permission flag would swap.
            val use24h = buffer.readBoolean()
            val canManage = buffer.readBoolean()
            return SyncPersonalCalendarPacket(
                data = PersonalCalendarData(events, reminders, seen, use24h),
                canManageServerEvents = canManage,
            )
        }
    }
}
