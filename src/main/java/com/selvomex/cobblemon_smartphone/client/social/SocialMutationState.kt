/*
 * Issues increasing request ids and holds the status reported for each id until the UI consumes
 * it, with every access synchronized on this object.
 */
package com.selvomex.cobblemon_smartphone.client.social

import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket

/**
 * Small client-side result mailbox for UI writes, keyed by request id.
 */
object SocialMutationState {
    private var nextId = 1L
    private val results = mutableMapOf<Long, SocialMutationResultPacket.Status>()

    @Synchronized
    fun nextRequestId(): Long = nextId++

    @Synchronized
    fun accept(id: Long, status: SocialMutationResultPacket.Status) {
        results[id] = status
    }

    @Synchronized
    fun consume(id: Long): SocialMutationResultPacket.Status? = results.remove(id)

    @Synchronized
    fun clear() {
        results.clear()
        nextId = 1L
    }
}
