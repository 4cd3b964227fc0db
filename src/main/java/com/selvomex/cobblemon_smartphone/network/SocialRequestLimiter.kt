package com.selvomex.cobblemon_smartphone.network

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Throttles social requests per player and action: a request is allowed when fewer than [BURST] of
 * that player's allowed ones fall within the action's interval, so a screen opened and a tab
 * switched at once both get their reply; refused requests are dropped by the callers without a
 * reply and do not restart the wait.
 */
object SocialRequestLimiter {
    /**
     * Two allowed requests per interval; the third within it is refused.
     */
    private const val BURST = 2

    enum class Action(val intervalMs: Long) {
        FEED_PAGE(250),
        REQUEST_COMMENTS(250),
        REQUEST_NOTIFICATIONS(500),
        REQUEST_PROFILE(250),
        REQUEST_PROFILE_LIST(500),
        THREAD_LIST(250),
        THREAD_PAGE(250),
        LIKE(200),
        COMMENT(1000),
        DELETE(1000),
        DELETE_COMMENT(500),
        TOGGLE_FOLLOW(500),
        UPDATE_PROFILE(1000),
        CALL_START(3000),
        CALL_ACTION(250),
    }

    /**
     * Per (player, action): the times in milliseconds of recently allowed requests. Refused ones
     * are never stored, so a list holds at most BURST entries.
     */
    private val last = ConcurrentHashMap<Pair<UUID, Action>, List<Long>>()

    fun allow(player: UUID, action: Action): Boolean {
        // nanoTime is monotonic, so wall-clock changes cannot shorten or lengthen a wait; only
        // differences between readings are used.
        val now = System.nanoTime() / 1_000_000
        var allowed = false
        // compute is atomic per key, so two concurrent requests cannot both take the last free
        // slot; allowed is set inside it.
        last.compute(player to action) { _, previous ->
            val recent = previous.orEmpty().filter { now - it < action.intervalMs }
            // With LIKE (200 ms): requests at 0 and 50 pass, one at 120 is refused, and one at 210
            // passes because the entry at 0 has expired.
            if (recent.size < BURST) {
                allowed = true
                recent + now
            } else {
                recent
            }
        }
        return allowed
    }

    /** Forgets a player's requests (they left). */
    fun clear(player: UUID) {
        // removeIf on the key view removes the matching map entries, across every action of that
        // player.
        last.keys.removeIf { it.first == player }
    }
}
