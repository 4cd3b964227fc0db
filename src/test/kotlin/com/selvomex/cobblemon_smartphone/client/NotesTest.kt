package com.selvomex.cobblemon_smartphone.client

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.util.NotesStorage
import com.selvomex.cobblemon_smartphone.util.SmartphoneNote
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host

class NotesTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
        }
    }

    /** Leaves and joins again; the client forgets its notes on leaving, as its logout handler does. */
    private fun relog() {
        Host.leave(Host.localPlayer())
        NotesClientState.clear()
        Host.join("Alice")
        Host.tick(2)
    }

    @Test
    fun `notes written, pinned, tagged and deleted on the phone are back after joining again`() {
        NotesClientState.setFromServer(emptyList())
        assertTrue(NotesClientState.upsert(SmartphoneNote("camp", "Camp", "XYZ: 10, 64, -3 (Overworld)", colorTag = 3)))
        assertTrue(NotesClientState.upsert(SmartphoneNote("shop", "Shopping", "Poke Balls")))
        assertTrue(NotesClientState.upsert(SmartphoneNote("old", "Old", "gone soon")))
        NotesClientState.togglePin("shop")
        NotesClientState.delete("old")
        Host.tick()

        relog()

        val notes = NotesClientState.notes
        assertEquals(listOf("shop" to true, "camp" to false), notes.map { it.id to it.pinned })
        assertEquals(3, notes[1].colorTag)
        assertEquals(notes, NotesStorage.read(Host.localPlayer()))
    }

    @Test
    fun `a 51st note is refused while an edit at the cap is kept`() {
        NotesClientState.setFromServer(emptyList())
        repeat(NotesStorage.MAX_NOTES) { assertTrue(NotesClientState.upsert(SmartphoneNote("n$it", "Note $it", ""))) }
        assertFalse(NotesClientState.upsert(SmartphoneNote("n50", "One too many", "")))
        assertTrue(NotesClientState.upsert(SmartphoneNote("n0", "Edited", "")))
        Host.tick()

        val stored = NotesStorage.read(Host.localPlayer())
        assertEquals(50, stored.size)
        assertTrue(stored.any { it.id == "n0" && it.title == "Edited" })
        assertFalse(stored.any { it.id == "n50" })
    }
}
