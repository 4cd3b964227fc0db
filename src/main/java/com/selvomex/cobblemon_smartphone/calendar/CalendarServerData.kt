/*
 * Keeps the server's shared calendar events in one saved-data record held in the overworld's data
 * storage. get obtains it through computeIfAbsent, which either builds an empty record or rebuilds
 * one from NBT via load. upsertEvent and removeEvent change the in-memory list and call setDirty,
 * so that save later writes the whole list back under a single key. Reads go through listEvents,
 * which orders events with CalendarEvent.sortEvents, and through getById.
 */
package com.selvomex.cobblemon_smartphone.calendar

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.saveddata.SavedData

class CalendarServerData : SavedData() {
    private val events = mutableListOf<CalendarEvent>()

    fun listEvents(): List<CalendarEvent> = CalendarEvent.sortEvents(events)

    fun getById(id: String): CalendarEvent? = events.firstOrNull { it.id == id }

    fun upsertEvent(raw: CalendarEvent, authorName: String): CalendarEvent? {
        // The cap comes from config and is clamped to 1..500. If reading the config throws, the
        // cap falls back to 100.
        val maxEvents = runCatching {
            CobblemonSmartphone.config.calendar.maxServerEvents.coerceIn(1, 500)
        }.getOrDefault(DEFAULT_MAX_SERVER_EVENTS)
        // A blank authorName keeps the author already on the raw event. If sanitize returns null,
        // the event is rejected and null is returned.
        val clean = CalendarEvent.sanitize(raw.copy(authorName = authorName.ifBlank { raw.authorName }), true)
            ?: return null
        // An event whose id already exists is replaced even when the list is full; the cap only
        // limits new ids. For example, with a cap of 100 and 100 stored events, a new id returns
        // null.
        val existingIndex = events.indexOfFirst { it.id == clean.id }
        if (existingIndex >= 0) {
            events[existingIndex] = clean
        } else {
            if (events.size >= maxEvents) return null
            events.add(clean)
        }
        setDirty()
        return clean
    }

    fun removeEvent(id: String): Boolean {
        // Every event with a matching id is removed. The data is marked dirty only when something
        // was removed.
        val removed = events.removeIf { it.id == id }
        if (removed) setDirty()
        return removed
    }

    override fun save(tag: CompoundTag, registries: HolderLookup.Provider): CompoundTag {
        val list = ListTag()
        for (event in events) {
            list.add(event.toNbt())
        }
        tag.put(EVENTS_KEY, list)
        return tag
    }

    companion object {
        const val NAME = "cobblemon_smartphone_calendar"
        const val OP_PERMISSION_LEVEL = 2
        const val DEFAULT_MAX_SERVER_EVENTS = 100
        private const val EVENTS_KEY = "events"

        fun load(tag: CompoundTag): CalendarServerData {
            val data = CalendarServerData()
            val list = tag.getList(EVENTS_KEY, Tag.TAG_COMPOUND.toInt())
            for (i in 0 until list.size) {
                // Entries that fromNbt cannot parse are skipped rather than failing the whole
                // load.
                val event = CalendarEvent.fromNbt(list.getCompound(i)) ?: continue
                // Everything stored here is a server event
                data.events.add(event.copy(isServerEvent = true))
            }
            return data
        }

        private fun getFactory(): SavedData.Factory<CalendarServerData> {
            return SavedData.Factory(
                { CalendarServerData() },
                { tag, _ -> load(tag) },
                null
            )
        }

        /**
         * Keyed by NAME in the overworld's storage, so all callers on one server share a single
         * instance.
         */
        fun get(server: MinecraftServer): CalendarServerData {
            return server.overworld()
                .dataStorage
                .computeIfAbsent(getFactory(), NAME)
        }
    }
}
