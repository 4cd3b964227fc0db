/*
 * Checks how HdPhoneScreen routes a click to the nodes it built and laid out on the last tick.
 * TestScreen builds a clickable card holding an enabled and a disabled button, with a filler
 * button below it, and adds a modal while modalOpen is true. Every onClick and onDismiss appends a
 * tag to clicks, and each test compares that log. click converts DP points of the shell to GUI
 * coordinates through HdViewport.compute, so a test can aim straight at a node's bounds.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host

/** Clicks on a phone screen, routed by HdPhoneScreen to the node tree it drew last. */
class HdPhoneScreenTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
        }
    }

    private val clicks = mutableListOf<String>()
    private val mc = Host.client()

    /**
     * An inner class, so its callbacks append to the enclosing test's clicks list.
     */
    private inner class TestScreen : HdPhoneScreen(SmartphoneColor.RED) {
        var modalOpen = false
        // These lateinit fields are assigned only when buildContent runs, so they may be read only
        // after open has ticked.
        lateinit var save: ButtonNode
        lateinit var off: ButtonNode
        lateinit var card: HdNode
        lateinit var under: ButtonNode
        // Set only on a build where modalOpen is true. It keeps its last value after the modal is
        // dismissed.
        var confirm: ButtonNode? = null

        override fun buildContent(theme: SmartphoneTheme, builder: HdBuilder) {
            card = builder.card(onClick = { clicks += "card" }) { c ->
                save = c.button("Save", onClick = { clicks += "save" })
                off = c.button("Off", enabled = false, onClick = { clicks += "off" })
            }
            // Fill width with a fixed 200 DP height gives a large target below the card, which the
            // modal test uses for its outside click.
            under = builder.button("Under", onClick = { clicks += "under" }) { width = HdSizeSpec.Fill; height = HdSizeSpec.Fixed(200f) }
        }

        // Returning null means no modal. onDismiss clears modalOpen, so the next build drops the
        // modal.
        override fun buildModal(theme: SmartphoneTheme) = if (!modalOpen) null else
            ModalSpec("Sure?", onDismiss = { clicks += "dismiss"; modalOpen = false }) { b ->
                confirm = b.button("Confirm", onClick = { clicks += "confirm" })
            }
    }

    /**
     * One tick after setScreen builds and lays out the tree, so the nodes' bounds hold real
     * values.
     */
    private fun open(): TestScreen = TestScreen().also { mc.setScreen(it); Host.tick() }

    /** Clicks the DP point (x, y) of the screen's shell where the window shows it. */
    private fun click(screen: TestScreen, x: Float, y: Float) {
        val w = mc.window
        val viewport = HdViewport.compute(w.width, w.height, w.guiScale, 422f, 414f, HdUiPreferences.userScale)
        screen.mouseClicked(viewport.toMcGuiX(x).toDouble(), viewport.toMcGuiY(y).toDouble(), 0)
        Host.tick()
    }

    @Test
    fun `a click goes to the topmost node that takes it`() {
        val screen = open()
        click(screen, screen.save.bounds.centerX, screen.save.bounds.centerY)
        // The disabled Off button does not take the click, which falls through to the card around
        // it; that gives the second card entry.
        click(screen, screen.off.bounds.centerX, screen.off.bounds.centerY)
        // A point 3 DP inside the card's top-left corner misses both buttons, so the card itself
        // takes the click.
        click(screen, screen.card.bounds.x + 3f, screen.card.bounds.y + 3f)
        click(screen, screen.under.bounds.centerX, screen.under.bounds.centerY)
        assertEquals(listOf("save", "card", "card", "under"), clicks)
    }

    @Test
    fun `an open modal takes every click and a click beside its card dismisses it`() {
        val screen = open()
        screen.modalOpen = true
        // The tick rebuilds the screen with the modal open, which assigns confirm.
        Host.tick()
        val confirm = screen.confirm!!
        click(screen, confirm.bounds.centerX, confirm.bounds.centerY)
        // A point 5 DP above Confirm logs nothing: it neither dismisses the modal nor reaches the
        // nodes underneath.
        click(screen, confirm.bounds.centerX, confirm.bounds.y - 5f)
        // A point near the bottom of Under lies beside the modal's card. It dismisses the modal,
        // and Under never sees the click.
        click(screen, screen.under.bounds.x + 4f, screen.under.bounds.bottom - 4f)
        assertEquals(listOf("confirm", "dismiss"), clicks)
    }
}
