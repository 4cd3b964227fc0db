package com.selvomex.cobblemon_smartphone.client

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Answers awaited by request id: a screen begins a request before sending it, the packet handler
 * (on the network thread) fills in the answer, and the screen consumes it on its next frame.
 * Answers to requests nobody began or that were cancelled are dropped.
 */
internal class PendingResponses<T : Any> {
    /**
     * incrementAndGet starts ids at 1.
     */
    private val ids = AtomicLong()
    private val waiting = ConcurrentHashMap.newKeySet<Long>()
    private val answers = ConcurrentHashMap<Long, T>()

    fun nextId(): Long = ids.incrementAndGet()

    /**
     * Begin before sending; a reply that arrives first is dropped.
     */
    fun begin(id: Long) { waiting.add(id) }

    fun cancel(id: Long) {
        waiting.remove(id)
        answers.remove(id)
    }

    /**
     * An answer for an id that was never begun, or was cancelled, is dropped.
     */
    fun accept(id: Long, answer: T) { if (id in waiting) answers[id] = answer }

    /** Answers every waiting request with [answer] made for its id. */
    fun acceptAll(answer: (Long) -> T) { waiting.forEach { accept(it, answer(it)) } }

    /**
     * The wait ends only when an answer is present; a null result leaves the id waiting for a
     * later poll.
     */
    fun consume(id: Long): T? = answers.remove(id)?.also { waiting.remove(id) }

    fun clear() {
        waiting.clear()
        answers.clear()
    }
}
