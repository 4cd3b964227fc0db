/*
 * Works CalendarScreen through PhoneScreenDriver, which clicks nodes of the open screen's node
 * tree and types into inputs by id. The tests check both what the screen lists and what is stored
 * for the player on the server. One test takes a personal event through add, edit, logout, rejoin
 * and delete. Another pushes the year and month steppers past their ends. A third saves and
 * deletes a server-wide event as a player raised to permission level 2 after joining.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.calendar.CalendarPersonalStorage
import com.selvomex.cobblemon_smartphone.client.CalendarClientState
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host

/** The Calendar app worked through its screen. */
class CalendarScreenTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
        }
    }

    private val phone = PhoneScreenDriver()

    private fun open() {
        // Every call builds a new screen for a red phone stack, then ticks once so a frame exists
        // before the driver reads nodes.
        Host.client().setScreen(CalendarScreen(SmartphoneColor.RED, ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE)))
        Host.tick()
    }

    @Test
    fun `a personal event added, edited and deleted on the phone, and back after joining again`() {
        open()
        phone.click("New")
        phone.type("calendar_title", "Gym battle")
        phone.click("Save")
        assertTrue("Gym battle" in phone.texts(), "the day's list shows the new event")

        // The card is the last clickable node holding this text; its Edit and Delete tooltips are
        // looked up only after the card is tapped.
        phone.click(phone.card("Gym battle"))
        phone.click(phone.tooltip("Edit"))
        phone.type("calendar_title", "Gym rematch")
        phone.click("Save")
        // The extra tick lets the save reach the server before its storage is read.
        Host.tick()
        assertEquals(listOf("Gym rematch"), CalendarPersonalStorage.read(Host.localPlayer()).events.map { it.title })

        Host.leave(Host.localPlayer())
        // Leaving empties the client list, so the equality after rejoining shows the events were
        // sent again from storage.
        assertTrue(CalendarClientState.personalEvents.isEmpty(), "the logout handler forgets them")
        Host.join("Alice")
        // Two ticks after joining give the login sync time to fill the client state.
        Host.tick(2)
        assertEquals(CalendarPersonalStorage.read(Host.localPlayer()).events, CalendarClientState.personalEvents)
        open()
        phone.click(phone.card("Gym rematch"))
        phone.click(phone.tooltip("Delete"))
        // The second "Delete" is the confirmation button, not the tooltip.
        phone.click("Delete")
        Host.tick()
        assertEquals(emptyList<String>(), CalendarClientState.personalEvents.map { it.title })
        assertTrue(CalendarPersonalStorage.read(Host.localPlayer()).events.isEmpty())
    }

    /**
     * Children 0 and 2 are the "-" and "+" buttons, as `steppers()` requires, so `plus` picks the
     * side; stepper 0 is the year and stepper 1 is the month.
     */
    private fun step(stepper: Int, plus: Boolean, times: Int) =
        repeat(times) { phone.click(phone.steppers()[stepper].children[if (plus) 2 else 0]) }

    private fun yearAndMonth() = phone.steppers().let { phone.value(it[0]) to phone.value(it[1]) }

    @Test
    fun `the editor's month stepper stays at the ends of the year range`() {
        open()
        phone.click("New")
        // 80 steps downward, then 12 month steps, must land on 2024 and 01; going on past the end
        // leaves the value there rather than wrapping to 2099 or 12.
        step(0, plus = false, times = 80)
        step(1, plus = false, times = 12)
        assertEquals("2024" to "01", yearAndMonth())
        step(0, plus = true, times = 80)
        step(1, plus = true, times = 12)
        assertEquals("2099" to "12", yearAndMonth())
    }

    @Test
    fun `a player made an operator after joining saves and deletes a server event on the phone`() {
        Host.server().setPermission("Alice", 2) // made an operator after joining: the synced flag is still off
        Host.tick()
        open()
        phone.click("New")
        phone.type("calendar_title", "Cup")
        // Tapping this card marks the new event as a server event before it is saved.
        phone.click(phone.card("Server event (everyone sees it)"))
        phone.click("Save")
        Host.tick()
        assertEquals(listOf("Cup"), CalendarClientState.serverEvents.map { it.title })

        phone.click(phone.card("Cup"))
        phone.click(phone.tooltip("Delete"))
        phone.click("Delete")
        Host.tick()
        assertTrue(CalendarClientState.serverEvents.isEmpty())
        // Puts the level back to 0 so later tests see a player who is not an operator.
        Host.server().setPermission("Alice", 0)
    }
}
