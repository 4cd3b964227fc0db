/*
 * Names day periods by string id and starting tick, where ALL_DAY and MORNING both start at tick
 * 0.
 */
package com.selvomex.cobblemon_smartphone.calendar

enum class WorldTimePeriod(
    val id: String,
    val startTick: Int
) {
    ALL_DAY("all_day", 0),
    MORNING("morning", 0),
    NOON("noon", 6000),
    EVENING("evening", 12000),
    NIGHT("night", 13500);

    companion object {
        fun fromId(id: String): WorldTimePeriod {
            // An unknown or empty id falls back to ALL_DAY instead of failing.
            return entries.firstOrNull { it.id == id } ?: ALL_DAY
        }
    }
}
