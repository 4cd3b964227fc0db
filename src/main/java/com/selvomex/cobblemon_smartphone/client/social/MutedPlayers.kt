package com.selvomex.cobblemon_smartphone.client.social

import java.util.UUID

/**
 * The players the local player muted, as the server keeps them (SyncMutedPlayersPacket); their
 * notifications are dropped and the server leaves their posts out of the feed.
 */
object MutedPlayers {
    private val muted = mutableSetOf<UUID>()

    fun contains(uuid: UUID): Boolean = uuid in muted

    /** Flips [uuid] locally and returns the new state, to send to the server. */
    fun toggle(uuid: UUID): Boolean = if (muted.remove(uuid)) false else muted.add(uuid)

    /** The server's list; a change reloads a feed already shown, so muted posts leave it. */
    fun set(players: List<UUID>) {
        // Compared before the set is replaced, since afterwards it always equals the list.
        val changed = muted != players.toSet()
        muted.clear()
        muted.addAll(players)
        // An empty feed cache is not refreshed here; it loads when it is next shown.
        if (changed && !SocialFeedCache.isEmpty()) SocialFeedCache.refresh()
    }

    fun clear() = muted.clear()
}
