/*
 * Converts stored UTC epoch milliseconds to and from a viewer's zone, formats dates, times, zone
 * labels and relative spans, and derives the world day, tick of day, clock text and moon phase
 * from Minecraft dayTime. The reminder checks build on the same helpers: real-time reminders
 * compare absolute millis, while world-time reminders use worldDayFromDayTime and tickOfDay. The
 * grouping helpers split events by clock mode for calendar views.
 */
package com.selvomex.cobblemon_smartphone.calendar

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

/**
 * Local-time conversion and world-time helpers for the CALENDAR app.
 *
 * Convention: server stores UTC epoch millis; clients show local time by default.
 * World clock uses Minecraft dayTime (24000-tick days); 8-day moon cycle from world day index.
 */
object CalendarTimeUtils {
    const val TICKS_PER_DAY = 24000L
    const val MOON_CYCLE_DAYS = 8

    private val TIME_24H = DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT)
    private val TIME_12H = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
    private val DATE_SHORT = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ROOT)
    private val DATE_TIME_UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ROOT)

    fun toLocalDateTime(utcEpochMillis: Long, zone: ZoneId = ZoneId.systemDefault()): ZonedDateTime {
        return Instant.ofEpochMilli(utcEpochMillis).atZone(zone)
    }

    fun toLocalDate(utcEpochMillis: Long, zone: ZoneId = ZoneId.systemDefault()): LocalDate {
        return toLocalDateTime(utcEpochMillis, zone).toLocalDate()
    }

    fun localDateTimeToUtcMillis(
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        minute: Int,
        zone: ZoneId = ZoneId.systemDefault()
    ): Long {
        // Day is clamped to the month's length, so day 31 in February 2023 becomes 28. Hour and
        // minute are clamped too, but month is not, so an invalid month throws from LocalDate.of.
        val clampedDay = day.coerceIn(1, LocalDate.of(year, month, 1).lengthOfMonth())
        val local = LocalDateTime.of(year, month, clampedDay, hour.coerceIn(0, 23), minute.coerceIn(0, 59))
        // A local time inside a daylight-saving gap is shifted forward, and one inside an overlap
        // uses the earlier offset.
        return local.atZone(zone).toInstant().toEpochMilli()
    }

    fun formatLocalTime(utcEpochMillis: Long, use24Hour: Boolean, zone: ZoneId = ZoneId.systemDefault()): String {
        val zdt = toLocalDateTime(utcEpochMillis, zone)
        return zdt.format(if (use24Hour) TIME_24H else TIME_12H)
    }

    fun formatLocalDate(utcEpochMillis: Long, zone: ZoneId = ZoneId.systemDefault()): String {
        return toLocalDate(utcEpochMillis, zone).format(DATE_SHORT)
    }

    fun formatUtcDateTime(utcEpochMillis: Long): String {
        val instant = Instant.ofEpochMilli(utcEpochMillis)
        return instant.atOffset(ZoneOffset.UTC).format(DATE_TIME_UTC) + " UTC"
    }

    fun formatZoneLabel(zone: ZoneId = ZoneId.systemDefault(), nowMillis: Long = System.currentTimeMillis()): String {
        val offset = zone.rules.getOffset(Instant.ofEpochMilli(nowMillis))
        // An offset id like "+05:00" becomes "UTC+05", while "+05:30" stays "UTC+05:30". UTC's own
        // id is "Z", so it gets the explicit "UTC+0" label.
        val offsetLabel = if (offset == ZoneOffset.UTC) "UTC+0" else "UTC${offset.id.removeSuffix(":00")}"
        return "$offsetLabel • ${zone.id}"
    }

    fun formatRelativeRealTime(targetUtcMillis: Long, nowUtcMillis: Long): String {
        val diffMillis = targetUtcMillis - nowUtcMillis
        // Division truncates toward zero, so anything under a minute either side shows "now".
        val diffMinutes = diffMillis / 60000L
        if (abs(diffMinutes) < 1) return "now"

        val future = diffMinutes > 0
        val abs = abs(diffMinutes)
        // Example: 1500 minutes gives 1 day and 1 hour, so the result is "in 1d 1h". Minutes are
        // dropped once days reach 1.
        val days = abs / (60 * 24)
        val hours = (abs % (60 * 24)) / 60
        val minutes = abs % 60

        val body = when {
            days >= 1 && hours > 0 -> "${days}d ${hours}h"
            days >= 1 -> "${days}d"
            hours >= 1 && minutes > 0 -> "${hours}h ${minutes}m"
            hours >= 1 -> "${hours}h"
            else -> "${minutes}m"
        }
        return if (future) "in $body" else "$body ago"
    }

    fun worldDayFromDayTime(dayTime: Long): Long {
        // A negative dayTime counts as day 0.
        return dayTime.coerceAtLeast(0L) / TICKS_PER_DAY
    }

    fun tickOfDay(dayTime: Long): Int {
        // One day is added before the second modulo so negative values land in 0..23999. For
        // example, -1000 becomes 23000.
        return ((dayTime % TICKS_PER_DAY) + TICKS_PER_DAY).toInt() % TICKS_PER_DAY.toInt()
    }

    fun moonPhaseIndex(worldDay: Long): Int {
        // Wraps negative days the same way, so day -1 gives phase 7.
        return (((worldDay % MOON_CYCLE_DAYS) + MOON_CYCLE_DAYS) % MOON_CYCLE_DAYS).toInt()
    }

    fun formatWorldClock(dayTime: Long): String {
        val tick = tickOfDay(dayTime)
        // Tick 0 shows as 06:00, so ticks are shifted by 6000 and each 1000 ticks is one hour.
        // Tick 18000 becomes 00:00, and tick 6500 becomes 12:30.
        val shifted = (tick + 6000) % TICKS_PER_DAY
        val hour = (shifted / 1000).toInt()
        val minute = ((shifted % 1000) * 60 / 1000).toInt()
        return String.format(Locale.ROOT, "%02d:%02d", hour, minute)
    }

    /**
     * Returns reminder trigger kind or null when no reminder should fire this evaluation.
     * Real-time uses UTC absolute timestamps; "lead" fires around [leadMinutes] before the start.
     */
    fun checkRealTimeReminderTrigger(
        eventUtcMillis: Long,
        nowUtcMillis: Long,
        leadMinutes: Int
    ): String? {
        val diffMs = eventUtcMillis - nowUtcMillis
        // The start window runs from 30 seconds before the start to 60 seconds after it. It is
        // checked first, so "start" wins over "lead".
        if (diffMs in -60000L..30000L) return "start"
        if (leadMinutes > 0) {
            val leadMs = leadMinutes * 60000L
            // With leadMinutes 10, "lead" fires while the start is between 9 and 10.5 minutes
            // away.
            if (diffMs <= leadMs + 30000L && diffMs >= leadMs - 60000L) return "lead"
        }
        return null
    }

    /** World-time reminder: true while dayTime is within 600 ticks after the period start on the event's day. */
    fun checkWorldTimeReminderTrigger(
        eventDay: Long,
        eventPeriod: WorldTimePeriod,
        currentDayTime: Long
    ): Boolean {
        val day = worldDayFromDayTime(currentDayTime)
        if (day != eventDay) return false
        val tick = tickOfDay(currentDayTime)
        // Both ends are inclusive, so the window covers 601 ticks.
        return tick in eventPeriod.startTick..(eventPeriod.startTick + 600)
    }

    fun groupRealEventsByLocalDate(
        events: List<CalendarEvent>,
        zone: ZoneId = ZoneId.systemDefault()
    ): Map<LocalDate, List<CalendarEvent>> {
        // Events are keyed by their start's local date in the given zone, so one event can fall on
        // different dates for viewers in different zones.
        return events
            .filter { it.clockMode == CalendarClockMode.REAL_TIME }
            .groupBy { toLocalDate(it.startEpochMillis, zone) }
    }

    /**
     * Only world-time events are kept, keyed by their stored worldDay.
     */
    fun groupWorldEventsByDay(events: List<CalendarEvent>): Map<Long, List<CalendarEvent>> {
        return events
            .filter { it.clockMode == CalendarClockMode.WORLD_TIME }
            .groupBy { it.worldDay }
    }
}
