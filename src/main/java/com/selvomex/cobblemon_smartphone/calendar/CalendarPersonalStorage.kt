/*
 * Persists a player's personal calendar as an NBT compound under the calendar key of the player's
 * saved preferences. read and write reach that compound by casting the player to PreferencesSaver,
 * then delegate to decode and encode with the config-derived event cap. Both directions trim,
 * truncate and cap ids and pass events through CalendarEvent.sanitizeList.
 */
package com.selvomex.cobblemon_smartphone.calendar

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.util.PreferencesSaver
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag
import net.minecraft.server.level.ServerPlayer

/**
 * Encodes/decodes [PersonalCalendarData] for persistence under the `calendar` key in
 * player preferences NBT. Uses minecraft standard compound/list tags directly.
 */
object CalendarPersonalStorage {
    /**
     * Fallback event cap, used when config cannot be read and as the default for direct
     * encode/decode calls.
     */
    const val DEFAULT_MAX_PERSONAL_EVENTS = 50
    /** Cap on stored server reminder and seen server-event ids. */
    const val MAX_TRACKED_IDS = 200

    private const val KEY_EVENTS = "events"
    private const val KEY_SERVER_REMINDERS = "server_reminders"
    private const val KEY_SEEN_SERVER_EVENTS = "seen_server_events"
    private const val KEY_USE_24H = "use_24h"

    /**
     * The config value is clamped to 1..200, so a configured 500 becomes 200; any throwable while
     * reading config falls back to 50.
     */
    private fun maxEvents(): Int = try {
        CobblemonSmartphone.config.calendar.maxPersonalEvents.coerceIn(1, 200)
    } catch (_: Throwable) {
        DEFAULT_MAX_PERSONAL_EVENTS
    }

    fun read(player: ServerPlayer): PersonalCalendarData {
        val prefs = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()
        // A missing or non-compound calendar entry yields default empty data instead of decoding.
        if (!prefs.contains("calendar", Tag.TAG_COMPOUND.toInt())) return PersonalCalendarData()
        return decode(prefs.getCompound("calendar"), maxEvents())
    }

    fun write(player: ServerPlayer, data: PersonalCalendarData) {
        val prefs = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()
        // Overwrites the whole calendar compound, so the data passed here must be complete, not a
        // partial update.
        prefs.put("calendar", encode(data, maxEvents()))
    }

    fun encode(data: PersonalCalendarData, maxEvents: Int = DEFAULT_MAX_PERSONAL_EVENTS): CompoundTag {
        val root = CompoundTag()
        val eventsList = ListTag()
        for (event in CalendarEvent.sanitizeList(data.events, maxEvents, false)) eventsList.add(event.toNbt())
        root.put(KEY_EVENTS, eventsList)

        val remindersList = ListTag()
        // The cap applies before trimming, so blank ids still use slots: 200 ids with 3 blank
        // store 197.
        for (id in data.serverReminderIds.take(MAX_TRACKED_IDS)) {
            val key = id.trim().take(CalendarEvent.MAX_ID_LENGTH)
            if (key.isNotEmpty()) remindersList.add(StringTag.valueOf(key))
        }
        root.put(KEY_SERVER_REMINDERS, remindersList)

        val seenList = ListTag()
        for (id in data.seenServerEventIds.take(MAX_TRACKED_IDS)) {
            val key = id.trim().take(CalendarEvent.MAX_ID_LENGTH)
            if (key.isNotEmpty()) seenList.add(StringTag.valueOf(key))
        }
        root.put(KEY_SEEN_SERVER_EVENTS, seenList)

        root.putBoolean(KEY_USE_24H, data.use24Hour)
        return root
    }

    fun decode(root: CompoundTag, maxEvents: Int = DEFAULT_MAX_PERSONAL_EVENTS): PersonalCalendarData {
        val eventsList = root.getList(KEY_EVENTS, Tag.TAG_COMPOUND.toInt())
        val parsed = ArrayList<CalendarEvent>()
        for (i in 0 until eventsList.size) {
            // Entries that fromNbt rejects with null are skipped rather than failing the whole
            // decode.
            CalendarEvent.fromNbt(eventsList.getCompound(i))?.let { parsed.add(it) }
        }
        val reminders = linkedSetOf<String>()
        val remindersList = root.getList(KEY_SERVER_REMINDERS, Tag.TAG_STRING.toInt())
        for (i in 0 until remindersList.size) {
            val id = remindersList.getString(i).trim().take(CalendarEvent.MAX_ID_LENGTH)
            // Unlike encode, the cap here counts only kept ids, and the linked set drops repeats
            // while keeping first-seen order.
            if (id.isNotEmpty() && reminders.size < MAX_TRACKED_IDS) reminders.add(id)
        }
        val seenServerEventIds = linkedSetOf<String>()
        val seenList = root.getList(KEY_SEEN_SERVER_EVENTS, Tag.TAG_STRING.toInt())
        for (i in 0 until seenList.size) {
            val id = seenList.getString(i).trim().take(CalendarEvent.MAX_ID_LENGTH)
            if (id.isNotEmpty() && seenServerEventIds.size < MAX_TRACKED_IDS) seenServerEventIds.add(id)
        }
        // Default to 24h when the field is absent.
        val use24Hour = if (root.contains(KEY_USE_24H)) root.getBoolean(KEY_USE_24H) else true
        // Parsed events go through the same sanitizeList step as encode, with the current cap, so
        // loading and saving follow one rule.
        return PersonalCalendarData(
            events = CalendarEvent.sanitizeList(parsed, maxEvents, false),
            serverReminderIds = reminders,
            seenServerEventIds = seenServerEventIds,
            use24Hour = use24Hour,
        )
    }
}
