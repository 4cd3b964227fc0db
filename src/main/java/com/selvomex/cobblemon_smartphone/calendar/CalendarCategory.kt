/*
 * Defines six calendar categories, each pairing a string id with a packed ARGB color int.
 */
package com.selvomex.cobblemon_smartphone.calendar

/** Calendar event categories with stable ids and display colors. */
enum class CalendarCategory(val id: String, val colorArgb: Int) {
    GENERAL("general", 0xFF3B82F6.toInt()),
    TOURNAMENT("tournament", 0xFFF59E0B.toInt()),
    EVENT("event", 0xFFA855F7.toInt()),
    REMINDER("reminder", 0xFF10B981.toInt()),
    BATTLE("battle", 0xFFEF4444.toInt()),
    HUNT("hunt", 0xFF06B6D4.toInt());

    companion object {
        /**
         * Linear scan over entries; any id that matches no category yields GENERAL instead of
         * null.
         */
        fun fromId(id: String): CalendarCategory = entries.firstOrNull { it.id == id } ?: GENERAL
    }
}
