/*
 * Checks the note cap in the client state, and that after a tick the player's notes stored on the
 * server match it.
 */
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

    @Test
    fun `a 51st note is refused while an edit at the cap is kept`() {
        // The client list is cleared so that exactly MAX_NOTES new notes, ids n0 to n49, fill it.
        NotesClientState.setFromServer(emptyList())
        repeat(NotesStorage.MAX_NOTES) { assertTrue(NotesClientState.upsert(SmartphoneNote("n$it", "Note $it", ""))) }
        // A new id at the cap is refused with false, while an upsert of an existing id still
        // succeeds and replaces that note.
        assertFalse(NotesClientState.upsert(SmartphoneNote("n50", "One too many", "")))
        assertTrue(NotesClientState.upsert(SmartphoneNote("n0", "Edited", "")))
        // One tick carries the client's notes to the server, where NotesStorage holds 50 notes,
        // with the edit and without n50.
        Host.tick()

        val stored = NotesStorage.read(Host.localPlayer())
        assertEquals(50, stored.size)
        assertTrue(stored.any { it.id == "n0" && it.title == "Edited" })
        assertFalse(stored.any { it.id == "n50" })
    }
}
