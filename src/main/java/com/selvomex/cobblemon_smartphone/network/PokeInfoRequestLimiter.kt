package com.selvomex.cobblemon_smartphone.network

import java.util.UUID

/**
 * Simple per-player minimum interval between accepted requests.
 * Entries older than ten minutes are pruned once more than 512 players are tracked.
 */
class PokeInfoRequestLimiter(private val intervalMillis: Long) {

    private val lastRequest = mutableMapOf<UUID, Long>()

    @Synchronized
    fun tryAcquire(playerId: UUID, nowMillis: Long = System.currentTimeMillis()): Boolean {
        val prev = lastRequest[playerId]
        // A first request always passes; later ones need at least intervalMillis since the last
        // accepted one.
        if (prev != null && (nowMillis - prev) < intervalMillis) {
            return false
        }
        lastRequest[playerId] = nowMillis
        // Pruning runs only past 512 entries, dropping players idle over ten minutes (600000 ms).
        if (lastRequest.size > 512) {
            val cutoff = nowMillis - 600_000L
            lastRequest.entries.removeIf { it.value < cutoff }
        }
        return true
    }
}
