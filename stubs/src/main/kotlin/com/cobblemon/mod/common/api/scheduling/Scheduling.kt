// Stand-in for Cobblemon's server scheduling (the host is served by no registry): runs an action
// after a number of server ticks (20 a second); the launcher's server tick drives it.
package com.cobblemon.mod.common.api.scheduling

import kotlin.math.roundToInt

fun afterOnServer(ticks: Int = 0, seconds: Float = 0F, action: () -> Unit) =
    ServerScheduler.schedule(ticks + (seconds * 20).roundToInt(), action)

object ServerScheduler {
    private class Task(var ticksLeft: Int, val action: () -> Unit)

    private val tasks = mutableListOf<Task>()

    fun schedule(ticks: Int, action: () -> Unit) {
        synchronized(tasks) { tasks.add(Task(ticks, action)) }
    }

    /** One server tick: every task whose time has come runs, in the order they were scheduled. */
    fun tick() {
        val due = synchronized(tasks) {
            tasks.forEach { it.ticksLeft-- }
            tasks.filter { it.ticksLeft <= 0 }.also { tasks.removeAll(it) }
        }
        due.forEach { it.action() }
    }

    fun clear() = synchronized(tasks) { tasks.clear() }
}
