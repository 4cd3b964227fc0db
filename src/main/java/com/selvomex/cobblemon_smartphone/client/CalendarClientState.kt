/*
 * Client-side singleton that holds the player's personal calendar events, the server-wide events
 * and per-player settings: which server events have reminders, which server events have been seen,
 * and the 12/24-hour choice. Server packets fill this state through setPersonalFromServer and
 * setServerEventsFromServer. Personal edits change the local lists and then send the whole
 * personal snapshot back. Server-event edits go out as upsert or delete packets, and the refreshed
 * list comes back from the server. tick posts chat reminders once per key and refreshes a cached
 * badge count that badgeCount returns; clear resets everything.
 */
package com.selvomex.cobblemon_smartphone.client

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.calendar.CalendarClockMode
import com.selvomex.cobblemon_smartphone.calendar.CalendarEvent
import com.selvomex.cobblemon_smartphone.calendar.CalendarPersonalStorage
import com.selvomex.cobblemon_smartphone.calendar.CalendarServerData
import com.selvomex.cobblemon_smartphone.calendar.CalendarTimeUtils
import com.selvomex.cobblemon_smartphone.calendar.PersonalCalendarData
import com.selvomex.cobblemon_smartphone.network.packet.DeleteServerCalendarEventPacket
import com.selvomex.cobblemon_smartphone.network.packet.SavePersonalCalendarPacket
import com.selvomex.cobblemon_smartphone.network.packet.UpsertServerCalendarEventPacket
import java.time.LocalDate
import java.time.ZoneId
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component

object CalendarClientState {
    var personalEvents: List<CalendarEvent> = emptyList()
        private set
    var serverEvents: List<CalendarEvent> = emptyList()
        private set
    /**
     * Server events carry no per-player remind flag, so the player's choices for them live here by
     * id and are saved with the personal data.
     */
    private var serverReminderIds: Set<String> = emptySet()
    private var seenServerEventIds: Set<String> = emptySet()
    private var use24Hour: Boolean = true
    private var canManageServerEvents: Boolean = false

    /**
     * Keys take the form "id:real:trigger" or "id:world:day:periodId" and mark reminders already
     * shown, so a reminder is not repeated on every check. Edits remove every key starting with
     * "id:" so the edited event can remind again.
     */
    private val firedReminders: HashSet<String> = HashSet()
    private var tickCounter = 0
    /**
     * Refreshed on each state change and each 20-tick check, so badgeCount never recomputes.
     */
    private var cachedBadgeCount = 0

    /**
     * Merges and re-sorts the two lists on every read.
     */
    val allEvents: List<CalendarEvent> get() = CalendarEvent.sortEvents(personalEvents + serverEvents)

    fun isUse24Hour(): Boolean = use24Hour

    fun canManageServerEvents(): Boolean {
        // Double-check with the live player status so op-status changes reflect immediately
        val liveOp = runCatching { Minecraft.getInstance().player?.hasPermissions(CalendarServerData.OP_PERMISSION_LEVEL) }.getOrNull()
        // If the lookup throws or there is no player, liveOp is null and the flag last sent by the
        // server decides.
        return liveOp ?: canManageServerEvents
    }

    fun isReminderEnabled(event: CalendarEvent): Boolean =
        if (event.isServerEvent) event.id in serverReminderIds else event.remind

    fun isServerEventUnseen(eventId: String): Boolean = eventId !in seenServerEventIds

    /**
     * Replaces all personal state at once; the server packet is the source of truth.
     */
    fun setPersonalFromServer(data: PersonalCalendarData, canManage: Boolean) {
        personalEvents = data.events
        serverReminderIds = data.serverReminderIds
        seenServerEventIds = data.seenServerEventIds
        use24Hour = data.use24Hour
        canManageServerEvents = canManage
        recomputeBadgeCount()
    }

    fun setServerEventsFromServer(events: List<CalendarEvent>) {
        serverEvents = CalendarEvent.sortEvents(events)
        // Drop reminder/seen references to events that no longer exist server-side
        val liveIds = serverEvents.mapTo(HashSet()) { it.id }
        // Example: reminders {a, b} with live ids {a} leave {a}. The sets are reassigned only when
        // something was dropped.
        val prunedRem = serverReminderIds.filterTo(LinkedHashSet()) { it in liveIds }
        val prunedSeen = seenServerEventIds.filterTo(LinkedHashSet()) { it in liveIds }
        if (prunedRem.size != serverReminderIds.size ||
            prunedSeen.size != seenServerEventIds.size) {
            serverReminderIds = prunedRem
            seenServerEventIds = prunedSeen
        }
        recomputeBadgeCount()
    }

    fun upsertPersonal(event: CalendarEvent): Boolean {
        // The limit is clamped to 1..200; if reading the config throws, the storage default is
        // used.
        val maxEvents = runCatching {
            CobblemonSmartphone.config.calendar.maxPersonalEvents.coerceIn(1, 200)
        }.getOrDefault(CalendarPersonalStorage.DEFAULT_MAX_PERSONAL_EVENTS)
        val withoutOld = personalEvents.filterNot { it.id == event.id }
        // Example: with a limit of 50 and 50 events, a new id is rejected, but editing an existing
        // id passes because the old copy is replaced.
        if (withoutOld.size >= maxEvents && personalEvents.none { it.id == event.id }) {
            return false
        }
        // A null from sanitize rejects the event without changing any state.
        val clean = CalendarEvent.sanitize(event, forceServerFlag = false) ?: return false
        personalEvents = CalendarEvent.sortEvents(withoutOld + clean)
        firedReminders.removeIf { it.startsWith("${clean.id}:") }
        persistPersonal()
        recomputeBadgeCount()
        return true
    }

    fun deletePersonal(eventId: String) {
        personalEvents = personalEvents.filterNot { it.id == eventId }
        firedReminders.removeIf { it.startsWith("$eventId:") }
        persistPersonal()
        recomputeBadgeCount()
    }

    fun upsertServer(event: CalendarEvent, announceInSocial: Boolean = false) {
        // Uses the live op check, so a player who is no longer an operator is stopped at once.
        if (!canManageServerEvents()) return
        val clean = CalendarEvent.sanitize(event, forceServerFlag = true) ?: return
        // Mark as seen locally so the creator's own event doesn't count as unseen
        seenServerEventIds = seenServerEventIds + clean.id
        firedReminders.removeIf { it.startsWith("${clean.id}:") }
        // serverEvents is not changed here; the updated list arrives later through
        // setServerEventsFromServer. The persist call saves the new seen id.
        UpsertServerCalendarEventPacket(clean, announceInSocial).sendToServer()
        persistPersonal()
    }

    fun deleteServer(eventId: String) {
        if (!canManageServerEvents()) return
        firedReminders.removeIf { it.startsWith("$eventId:") }
        // Nothing is persisted here; when the server's new list drops the id,
        // setServerEventsFromServer prunes it from the reminder and seen sets.
        DeleteServerCalendarEventPacket(eventId).sendToServer()
    }

    fun toggleReminder(event: CalendarEvent) {
        // Server events flip membership in serverReminderIds, while personal events flip their own
        // remind field through a copy.
        if (event.isServerEvent) {
            serverReminderIds = if (event.id in serverReminderIds) {
                serverReminderIds - event.id
            } else {
                serverReminderIds + event.id
            }
            persistPersonal()
        } else {
            personalEvents = personalEvents.map {
                if (it.id == event.id) it.copy(remind = !it.remind) else it
            }
            persistPersonal()
        }
        recomputeBadgeCount()
    }

    fun toggleUse24Hour() {
        use24Hour = !use24Hour
        persistPersonal()
    }

    /**
     * Mark every server event the client currently has visible as seen.
     */
    fun markAllServerEventsSeen() {
        val currentServerIds = serverEvents.map { it.id }.toSet()
        // With no server events there is nothing to mark, so nothing is sent.
        if (currentServerIds.isEmpty()) return
        val merged = seenServerEventIds + currentServerIds
        // Persists only when at least one id was actually new, which avoids sending redundant save
        // packets.
        if (merged != seenServerEventIds) {
            seenServerEventIds = merged
            persistPersonal()
            recomputeBadgeCount()
        }
    }

    fun badgeCount(): Int = cachedBadgeCount

    /**
     * Fires reminders and recomputes the badge count.
     * Only runs when the player and level are loaded.
     */
    fun tick() {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        val level = mc.level ?: return
        if (!CobblemonSmartphone.config.features.enableCalendar) return

        // The counter advances only while a player and level are loaded and the calendar feature
        // is enabled.
        tickCounter++
        if (tickCounter % 20 != 0) return  // check once every 20 ticks

        val nowMs = System.currentTimeMillis()
        // Lead time is clamped to 0..120 minutes, and 15 is used if the config read throws.
        val leadMins = runCatching {
            CobblemonSmartphone.config.calendar.reminderLeadMinutes.coerceIn(0, 120)
        }.getOrDefault(15)
        val currentDayTime = level.dayTime

        for (ev in (personalEvents + serverEvents)) {
            if (!isReminderEnabled(ev)) continue
            when (ev.clockMode) {
                CalendarClockMode.REAL_TIME -> {
                    val trigger = CalendarTimeUtils.checkRealTimeReminderTrigger(
                        ev.startEpochMillis,
                        nowMs,
                        leadMins
                    )
                    if (trigger != null) {
                        // The trigger value is part of the key, so the "lead" warning and the
                        // start-time message each fire once. Any trigger other than "lead" uses
                        // the "now" message.
                        val key = "${ev.id}:real:$trigger"
                        // add returns false when the key is already present, which is what limits
                        // each reminder to a single display.
                        if (firedReminders.add(key)) {
                            val msg = if (trigger == "lead") {
                                Component.translatable(
                                    "message.cobblemon_smartphone.calendar.reminder_soon",
                                    ev.title, leadMins
                                )
                            } else {
                                Component.translatable(
                                    "message.cobblemon_smartphone.calendar.reminder_now",
                                    ev.title
                                )
                            }
                            player.displayClientMessage(msg, false)
                            player.playSound(CobblemonSounds.POKEDEX_CLICK, 0.7f, 1.2f)
                        }
                    }
                }
                CalendarClockMode.WORLD_TIME -> {
                    val trigger = CalendarTimeUtils.checkWorldTimeReminderTrigger(
                        ev.worldDay,
                        ev.worldPeriod,
                        currentDayTime
                    )
                    if (!trigger) continue
                    // The key includes the event's day and period, so changing either one produces
                    // a new key that can fire.
                    val key = "${ev.id}:world:${ev.worldDay}:${ev.worldPeriod.id}"
                    if (firedReminders.add(key)) {
                        val msg = Component.translatable(
                            "message.cobblemon_smartphone.calendar.reminder_world",
                            ev.worldDay + 1, ev.title
                        )
                        player.displayClientMessage(msg, false)
                        player.playSound(CobblemonSounds.POKEDEX_CLICK, 0.7f, 1.2f)
                    }
                }
            }
        }
        // Recomputing here lets the badge follow date and world-day changes even when no events
        // change.
        recomputeBadgeCount()
    }

    private fun recomputeBadgeCount() {
        val level = runCatching { Minecraft.getInstance().level }.getOrNull()
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        val nowMs = System.currentTimeMillis()
        // With no level, currentWorldDay stays null and world-time events add nothing to the
        // badge.
        val currentWorldDay: Long? = level?.let { CalendarTimeUtils.worldDayFromDayTime(it.dayTime) }

        var count = 0
        // 1. Unseen server events (always count toward badge -- the "you have something new" hint)
        for (ev in serverEvents) {
            if (ev.id !in seenServerEventIds) count++
        }
        // 2. Reminder-enabled events on the current day (real-time ones not started more than a minute ago)
        for (ev in (personalEvents + serverEvents)) {
            if (!isReminderEnabled(ev)) continue
            when (ev.clockMode) {
                CalendarClockMode.REAL_TIME -> {
                    val evDate = CalendarTimeUtils.toLocalDate(ev.startEpochMillis, zone)
                    // Example: at 14:00, an event today at 13:59:30 still counts, but one at 13:58
                    // does not, because it falls outside the 60,000 ms window.
                    if (evDate == today && ev.startEpochMillis >= nowMs - 60_000) count++
                }
                CalendarClockMode.WORLD_TIME -> {
                    if (currentWorldDay != null && ev.worldDay == currentWorldDay) count++
                }
            }
        }
        cachedBadgeCount = count
    }

    /**
     * Sends the full snapshot, including server reminder ids, seen ids and the 24-hour flag. No
     * local copy is written.
     */
    private fun persistPersonal() {
        val data = PersonalCalendarData(
            events = personalEvents,
            serverReminderIds = serverReminderIds,
            seenServerEventIds = seenServerEventIds,
            use24Hour = use24Hour
        )

        SavePersonalCalendarPacket(data).sendToServer()
    }

    /**
     * Drops all cached and fired state so that nothing carries over to the next session.
     */
    fun clear() {
        personalEvents = emptyList()
        serverEvents = emptyList()
        serverReminderIds = emptySet()
        seenServerEventIds = emptySet()
        use24Hour = true
        canManageServerEvents = false
        firedReminders.clear()
        tickCounter = 0
        cachedBadgeCount = 0
    }
}
