/*
 * Pins the pure rules of CalendarTimeUtils and CalendarEvent without booting the game. It covers
 * when real-time and world-time reminders fire and how dates, clocks and relative times are
 * formatted. It also covers how events are grouped by day and how sanitize and sanitizeList clean
 * and bound input. Real times use fixed offsets, so results do not depend on the machine's zone.
 */
package com.selvomex.cobblemon_smartphone.calendar

import com.selvomex.cobblemon_smartphone.calendar.CalendarTimeUtils.checkRealTimeReminderTrigger
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CalendarTimeRulesTest {
    private val utc = ZoneOffset.UTC
    private val minute = 60_000L

    @Test
    fun `real time - reminder windows, local dates with clamped days, formats and relative labels`() {
        // The start reminder fires from 30 s before the start to exactly one minute after. A
        // 10-minute lead fires from 10 min 30 s before to exactly 9 min before. One millisecond
        // past either end gives null, and a lead of 0 gives no lead reminder.
        val t = 10_000 * minute
        assertEquals("start", checkRealTimeReminderTrigger(t, t - 30_000, 10))
        assertEquals("start", checkRealTimeReminderTrigger(t, t + minute, 10))
        assertNull(checkRealTimeReminderTrigger(t, t + minute + 1, 10))
        assertEquals("lead", checkRealTimeReminderTrigger(t, t - 10 * minute - 30_000, 10))
        assertEquals("lead", checkRealTimeReminderTrigger(t, t - 9 * minute, 10))
        assertNull(checkRealTimeReminderTrigger(t, t - 9 * minute + 1, 10))
        assertNull(checkRealTimeReminderTrigger(t, t - 10 * minute, 0))

        // Day, hour and minute beyond their ranges are clamped to the month's last day and 23:59,
        // not rolled over.
        val feb = CalendarTimeUtils.localDateTimeToUtcMillis(2025, 2, 31, 25, 70, utc)
        assertEquals(Instant.parse("2025-02-28T23:59:00Z").toEpochMilli(), feb)
        assertEquals("2025-02-28 23:59 UTC", CalendarTimeUtils.formatUtcDateTime(feb))
        // false selects the 12-hour clock.
        assertEquals("11:59 PM", CalendarTimeUtils.formatLocalTime(feb, false, utc))
        // 23:59 in UTC is 00:59 at +01:00, so the local date is the next day.
        assertEquals("2025-03-01", CalendarTimeUtils.formatLocalDate(feb, ZoneOffset.ofHours(1)))
        assertEquals("UTC+05:30 • +05:30", CalendarTimeUtils.formatZoneLabel(ZoneOffset.of("+05:30")))

        // Under a minute reads "now"; otherwise the two largest units are shown, so 26 h 30 min
        // becomes "in 1d 2h" with the minutes dropped.
        assertEquals("now", CalendarTimeUtils.formatRelativeRealTime(t + 59_999, t))
        assertEquals("in 1d 2h", CalendarTimeUtils.formatRelativeRealTime(t + (26 * 60 + 30) * minute, t))
        assertEquals("1h 30m ago", CalendarTimeUtils.formatRelativeRealTime(t - 90 * minute, t))

        // World-time events have no real date and are left out of the grouping.
        val byDate = CalendarTimeUtils.groupRealEventsByLocalDate(
            listOf(CalendarEvent("a", "A", startEpochMillis = feb), CalendarEvent("w", "W", clockMode = CalendarClockMode.WORLD_TIME)), utc
        )
        assertEquals(mapOf(LocalDate.of(2025, 2, 28) to listOf("a")), byDate.mapValues { (_, v) -> v.map { it.id } })
    }

    @Test
    fun `world time - days, ticks, moon phases, the clock and each period's reminder slot`() {
        // Negative day times give day 0, 48,001 ticks is day 2, and the tick of day wraps modulo
        // 24,000, so -1 gives 23,999.
        assertEquals(0L, CalendarTimeUtils.worldDayFromDayTime(-5))
        assertEquals(2L, CalendarTimeUtils.worldDayFromDayTime(48_001))
        assertEquals(23_999, CalendarTimeUtils.tickOfDay(-1))
        // The phase index wraps modulo eight, so -1 gives 7 and 9 gives 1.
        assertEquals(7, CalendarTimeUtils.moonPhaseIndex(-1))
        assertEquals(1, CalendarTimeUtils.moonPhaseIndex(9))
        // Tick 0 reads 06:00, 500 ticks is half an hour later, and 18,000 ticks is midnight.
        assertEquals(listOf("06:00", "06:30", "00:00"), listOf(0L, 500L, 18_000L).map { CalendarTimeUtils.formatWorldClock(it) })

        val day2 = 2 * CalendarTimeUtils.TICKS_PER_DAY
        // Day 2's night slot fires at 13,500 and at 14,100 ticks into the day but not one tick
        // later; an event on day 3 does not fire during day 2.
        assertTrue(CalendarTimeUtils.checkWorldTimeReminderTrigger(2, WorldTimePeriod.NIGHT, day2 + 13_500))
        assertTrue(CalendarTimeUtils.checkWorldTimeReminderTrigger(2, WorldTimePeriod.NIGHT, day2 + 14_100))
        assertFalse(CalendarTimeUtils.checkWorldTimeReminderTrigger(2, WorldTimePeriod.NIGHT, day2 + 14_101))
        assertTrue(CalendarTimeUtils.checkWorldTimeReminderTrigger(2, WorldTimePeriod.NOON, day2 + 6_000))
        assertFalse(CalendarTimeUtils.checkWorldTimeReminderTrigger(3, WorldTimePeriod.MORNING, day2))
        // An unknown period id falls back to ALL_DAY.
        assertEquals(WorldTimePeriod.ALL_DAY, WorldTimePeriod.fromId("dusk"))

        val byDay = CalendarTimeUtils.groupWorldEventsByDay(
            listOf(CalendarEvent("w", "W", clockMode = CalendarClockMode.WORLD_TIME, worldDay = 4), CalendarEvent("r", "R"))
        )
        assertEquals(mapOf(4L to listOf("w")), byDay.mapValues { (_, v) -> v.map { it.id } })
    }

    @Test
    fun `sanitising - one-line titles, normalised descriptions, bounded values, unique ids, a sorted capped list`() {
        val raw = CalendarEvent(
            id = "  ", title = "  Cup\r\nfinal\n", description = " a\r\nb\rc ",
            startEpochMillis = -1, worldDay = Long.MAX_VALUE, createdAt = -9, authorName = " Op ",
        )
        // Title line breaks become single spaces and the ends are trimmed. The description keeps
        // its lines, with \r\n and \r turned into \n. Negative times become 0, the world day is
        // capped at MAX_SAFE_WORLD_DAY, and the blank id is replaced.
        val clean = CalendarEvent.sanitize(raw, forceServerFlag = true)!!
        assertEquals("Cup final", clean.title)
        assertEquals("a\nb\nc", clean.description)
        assertEquals(0L to CalendarEvent.MAX_SAFE_WORLD_DAY, clean.startEpochMillis to clean.worldDay)
        assertEquals("Op" to 0L, clean.authorName to clean.createdAt)
        assertTrue(clean.isServerEvent && clean.id.isNotBlank())
        // A title of only whitespace and line breaks makes the event invalid, so sanitize returns
        // null.
        assertNull(CalendarEvent.sanitize(raw.copy(title = "\n \r")))
        assertTrue(CalendarEvent.sanitize(clean)!!.isServerEvent, "with no forced flag the event keeps its own")

        val world = CalendarClockMode.WORLD_TIME
        val list = CalendarEvent.sanitizeList(
            listOf(
                CalendarEvent("x", "b", clockMode = world, worldDay = 1, worldPeriod = WorldTimePeriod.NIGHT),
                CalendarEvent("x", "a", clockMode = world, worldDay = 1, worldPeriod = WorldTimePeriod.NOON),
                CalendarEvent("blank", " "),
                CalendarEvent("r", "real", startEpochMillis = 5),
                CalendarEvent("late", "cut off"),
            ),
            maxCount = 3,
            forceServerFlag = false,
        )
        // The blank-titled event is dropped and the cap of three leaves out "cut off"; the two
        // world events on the same day come out with noon before night.
        assertEquals(listOf("real", "a", "b"), list.map { it.title })
        // Of the two events sharing id "x", the one first in the input keeps it and the other gets
        // a new id.
        assertEquals("x", list[2].id)
        assertNotEquals("x", list[1].id)
    }
}
