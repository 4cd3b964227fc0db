package com.selvomex.cobblemon_smartphone.calendar

/** Viewer-selected clock source for the calendar. */
enum class CalendarClockMode(val id: String) {
    /** Real-world clock. */
    REAL_TIME("real"),

    /** In-game world time. */
    WORLD_TIME("world");

    companion object {
        /**
         * Any unrecognised id falls back to REAL_TIME rather than failing.
         */
        fun fromId(id: String): CalendarClockMode = entries.firstOrNull { it.id == id } ?: REAL_TIME
    }
}
