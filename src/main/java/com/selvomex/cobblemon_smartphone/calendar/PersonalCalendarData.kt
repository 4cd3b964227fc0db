/*
 * Immutable calendar state in which every field has a default, so a bare instance holds no events
 * and uses 24-hour time.
 */
package com.selvomex.cobblemon_smartphone.calendar

data class PersonalCalendarData(
    val events: List<CalendarEvent> = emptyList(),
    val serverReminderIds: Set<String> = emptySet(),
    val seenServerEventIds: Set<String> = emptySet(),
    val use24Hour: Boolean = true
)
