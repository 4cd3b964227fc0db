/*
 * Works NotesScreen through PhoneScreenDriver, opening a new screen for a red phone whenever
 * needed. The tests check what the list shows, what client state holds after a logout and rejoin,
 * and what is stored on the server for the player. One test writes, pins, tags, searches and
 * deletes notes. The other checks that an empty note is refused and that no editor opens once the
 * limit is reached.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.NotesClientState
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.util.NotesStorage
import com.selvomex.cobblemon_smartphone.util.SmartphoneNote
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host

/** The Notes app worked through its screen. */
class NotesScreenTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
        }
    }

    private val phone = PhoneScreenDriver()

    private fun open() {
        Host.client().setScreen(NotesScreen(SmartphoneColor.RED, ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE)))
        Host.tick()
    }

    /**
     * Opens the editor, fills title and body by input id, runs `inEditor` for extra taps such as
     * pin or colour, then saves.
     */
    private fun write(title: String, body: String = "", inEditor: () -> Unit = {}) {
        phone.click("New")
        phone.type("notes_editor_title", title)
        phone.type("notes_editor_body", body)
        inEditor()
        phone.click("Save")
    }

    @Test
    fun `notes written, pinned, tagged, searched and deleted on the phone are back after joining again`() {
        // Clears the client list so notes from an earlier test do not count.
        NotesClientState.setFromServer(emptyList())
        // Worked example: at x 10.5 and z -3.5 the inserted line reads "10, 64, -4", so each
        // coordinate is rounded down.
        Host.localPlayer().setPos(10.5, 64.0, -3.5)
        Host.tick()
        open()
        write("Camp", "Base") {
            phone.click(phone.tooltip("Insert current coordinates"))
            phone.click(phone.tooltip("Green"))
        }
        write("Shopping", "Poke Balls") { phone.click(phone.tooltip("Pin")) }
        write("Old")

        // Lowercase "shop" finds "Shopping", so the search ignores case.
        phone.type("notes_search", "shop")
        assertTrue("Shopping" in phone.texts())
        assertFalse("Camp" in phone.texts())
        phone.type("notes_search", "")

        // Every card has a Delete tooltip, so the search is limited to the card of "Old"; the
        // second "Delete" confirms.
        phone.click(phone.tooltip("Delete", under = phone.card("Old")))
        phone.click("Delete")
        assertFalse("Old" in phone.texts())

        Host.leave(Host.localPlayer())
        assertTrue(NotesClientState.notes.isEmpty(), "the logout handler forgets them")
        Host.join("Alice")
        Host.tick(2)

        val notes = NotesClientState.notes
        // "Shopping" was written after "Camp" but comes first because it is pinned, and "Old"
        // stays deleted.
        assertEquals(listOf("Shopping" to true, "Camp" to false), notes.map { it.title to it.pinned })
        assertEquals("Base\nXYZ: 10, 64, -4 (Overworld)", notes[1].content)
        // The Green tag is kept as colour tag 3.
        assertEquals(3, notes[1].colorTag)
        assertEquals(notes, NotesStorage.read(Host.localPlayer()))
    }

    @Test
    fun `an empty note is refused with a message and a 51st cannot be started`() {
        NotesClientState.setFromServer(emptyList())
        open()
        phone.click("New")
        phone.click("Save")
        assertEquals("Write a title or some text first", phone.toast())
        assertTrue(NotesClientState.notes.isEmpty())

        // Fills the list to MAX_NOTES, which the counter shows as 50.
        NotesClientState.setFromServer((1..NotesStorage.MAX_NOTES).map { SmartphoneNote("n$it", "Note $it", "") })
        open()
        assertTrue("50 / 50" in phone.texts())
        phone.click("New")
        // The coordinates button belongs to the editor, so its absence shows the editor did not
        // open.
        assertFalse(phone.nodes().any { it.tooltip == "Insert current coordinates" }, "the editor stays closed")
    }
}
