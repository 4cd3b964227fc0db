/*
 * Drives the calendar through the running game. Operators add and remove server-wide events by
 * command, and non-operators are refused. The events reach every player and survive a server
 * restart. Reminders for personal events are posted to chat. Server and local client share one
 * process, so CalendarClientState is Alice's view, while Network records what Bob is sent.
 */
package com.selvomex.cobblemon_smartphone.calendar

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.CalendarClientState
import com.selvomex.cobblemon_smartphone.network.packet.DeleteServerCalendarEventPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncServerCalendarPacket
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Chat
import standin.Host
import standin.Network

class CalendarTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
        }
    }

    @Test
    fun `an operator's server events reach every player and outlive a restart, others are refused`() {
        // Permission level 2 makes Alice an operator; Bob gets no level, so his add is refused
        // with result 0.
        Host.server().setPermission("Alice", 2)
        val bob = Host.join("Bob", false)
        val alice = Host.localPlayer()

        // A command returns 1 when the event is added and 0 when refused. The world day is given
        // one-based: "4" is stored as worldDay 3 and listed back as World Day 4.
        assertEquals(1, Host.command(alice, "/smartphone calendar add real 2030-05-01 18:00 tournament Spring Cup"))
        assertEquals(1, Host.command(alice, "/smartphone calendar add world 4 night hunt Ghost hunt"))
        // Month 13 fails date parsing, and the sender is told so in chat.
        assertEquals(0, Host.command(alice, "/smartphone calendar add real 2030-13-01 18:00 general Bad"))
        assertTrue(Chat.texts(alice.uuid).last().startsWith("Invalid date/time"))
        assertEquals(0, Host.command(bob, "/smartphone calendar add real 2030-05-02 18:00 general Bob's party"))
        // The events reach the clients only once a tick has passed.
        Host.tick()

        val seen = CalendarClientState.serverEvents
        assertEquals(listOf("Spring Cup" to "Alice", "Ghost hunt" to "Alice"), seen.map { it.title to it.authorName })
        assertEquals(CalendarCategory.TOURNAMENT, seen[0].category)
        assertEquals(WorldTimePeriod.NIGHT to 3L, seen[1].worldPeriod to seen[1].worldDay)
        // Bob is not the local player, so his view is the last SyncServerCalendarPacket he was
        // sent, with the same ids in the same order.
        val bobSees = Network.received(bob).filterIsInstance<SyncServerCalendarPacket>().last().events
        assertEquals(seen.map { it.id }, bobSees.map { it.id })

        // The server ignores a delete packet from a non-operator, so both events remain.
        Network.sendToServerAs(bob.uuid, DeleteServerCalendarEventPacket(seen[0].id))
        Host.tick()
        assertEquals(2, CalendarServerData.get(Host.server()).listEvents().size, "a non-operator cannot delete")

        Host.command(bob, "/smartphone calendar list")
        // Events are listed by the first eight characters of their id, the same prefix the remove
        // command accepts.
        assertTrue(Chat.texts(bob.uuid).any { it.startsWith(" - [${seen[1].id.take(8)}] Ghost hunt | World Day 4 (night)") })

        Host.stopServer()
        Host.startServer("world")
        Host.server().setPermission("Alice", 2)
        assertTrue(CalendarClientState.serverEvents.isEmpty(), "the logout handler forgets them")
        val back = Host.join("Alice")
        Host.tick(2)
        // After the restart the events come back on join from the saved world, and two ticks let
        // the join and the sync finish.
        assertEquals(seen.map { it.id }, CalendarClientState.serverEvents.map { it.id })

        // One event is deleted through the client state and the other by id prefix on the command
        // line; two ticks later the client's list of server events is empty.
        CalendarClientState.deleteServer(seen[1].id)
        assertEquals(1, Host.command(back, "/smartphone calendar remove ${seen[0].id.take(8)}"))
        Host.tick(2)
        assertEquals(emptyList<CalendarEvent>(), CalendarClientState.serverEvents)
    }

    @Test
    fun `reminders fire in chat at the lead time, at the start and in the world-time slot`() {
        val now = System.currentTimeMillis()
        // Tea starts ten minutes out, inside its lead window; Raid starts now; Quiet has remind
        // off and must produce no message.
        CalendarClientState.upsertPersonal(CalendarEvent("tea", "Tea", startEpochMillis = now + 10 * 60_000L))
        CalendarClientState.upsertPersonal(CalendarEvent("now", "Raid", startEpochMillis = now))
        CalendarClientState.upsertPersonal(CalendarEvent("quiet", "Quiet", startEpochMillis = now, remind = false))
        CalendarClientState.upsertPersonal(
            CalendarEvent("moon", "Moon walk", clockMode = CalendarClockMode.WORLD_TIME, worldDay = 2, worldPeriod = WorldTimePeriod.NIGHT)
        )
        // Day 2 plus 13,600 ticks lies inside the night slot that the rules test pins between
        // 13,500 and 14,100, so Moon walk fires; chat shows the day one-based, as day 3.
        Host.client().level.dayTime = 2 * CalendarTimeUtils.TICKS_PER_DAY + 13_600L

        Host.tick(40)

        val said = Chat.texts(Host.localPlayer().uuid).filter { it.startsWith("[Calendar]") }
        assertEquals(
            setOf("[Calendar] Tea starts in 10 minutes", "[Calendar] Raid is starting now", "[Calendar] World day 3: Moon walk"),
            said.toSet()
        )
        // Three messages over 40 ticks shows that each reminder is posted once, not on every tick.
        assertEquals(3, said.size)
    }
}
