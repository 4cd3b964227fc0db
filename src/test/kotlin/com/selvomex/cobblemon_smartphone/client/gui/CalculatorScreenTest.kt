/*
 * Drives CalculatorScreen in the pixel UI style by clicking text labels found in the last drawn
 * frame and by feeding characters and key codes to the open screen. It ticks the host after each
 * input so the next frame shows the result. Each test gets a new screen with Delete pressed once
 * before its own input. One test covers arithmetic, history recall, copying and the bezel Back
 * button; the other covers a division by zero.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiPreferences
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiStyle
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import standin.Host

/** The calculator as a user works it: clicks on the keypad and keys typed, on the open screen. */
class CalculatorScreenTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
        }
    }

    private val mc = Host.client()
    private val phone = ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE)

    private fun texts() = mc.lastFrame().texts()

    /** Clicks where the last frame drew [label] (the pixel style draws text through GuiGraphics). */
    private fun click(label: String) {
        // Takes the last matching TEXT draw of the frame, so a label drawn more than once resolves
        // to the one drawn later; if none matches, `last` throws and the test fails.
        val at = mc.lastFrame().draws.last { it.kind == GuiGraphics.Kind.TEXT && it.text == label }
        // One pixel in from the text's corner lands inside its box; the release uses a safe call
        // because the click may have closed or replaced the screen, as Back does.
        mc.screen!!.mouseClicked(at.x + 1.0, at.y + 1.0, 0)
        mc.screen?.mouseReleased(at.x + 1.0, at.y + 1.0, 0)
        Host.tick()
    }

    private fun type(keys: String) {
        keys.forEach { mc.screen!!.charTyped(it, 0) }
        Host.tick()
    }

    private fun press(key: Int) {
        mc.screen!!.keyPressed(key, 0, 0)
        Host.tick()
    }

    @BeforeEach
    fun open() {
        // Set before opening, because `click` finds labels only as TEXT draws through GuiGraphics.
        HdUiPreferences.uiStyle = HdUiStyle.PIXEL
        mc.setScreen(CalculatorScreen(SmartphoneColor.RED, phone))
        press(GLFW.GLFW_KEY_DELETE)
    }

    @Test
    fun `clicked and typed keys show the result, the history recalls it and the display copies it`() {
        listOf("7", "×", "8", "=").forEach(::click)
        assertTrue("56" in texts(), "the display shows 7 × 8")
        type("12+30")
        press(GLFW.GLFW_KEY_ENTER)
        assertTrue("42" in texts(), "the display shows 12 + 30")
        // Exact match: the history row is drawn as "= 56", so this shows only that the display
        // moved on to 42.
        assertFalse("56" in texts())

        // Tapping the history entry brings 56 back to the display, which the next click copies.
        click("= 56")
        click("56")
        assertEquals("56", mc.keyboardHandler.clipboard)
        assertTrue("Copied to clipboard" in texts())

        click("Back")
        assertTrue(mc.screen is SmartphoneScreen, "the bezel back button returns to the home screen")
    }

    @Test
    fun `a division by zero shows the error label, which is not copied`() {
        // Seeds the clipboard so a copy of the Error label would overwrite it and be seen.
        mc.keyboardHandler.clipboard = "before"
        type("8/0=")
        assertTrue("Error" in texts())
        click("Error")
        assertEquals("before", mc.keyboardHandler.clipboard)
        assertFalse("Copied to clipboard" in texts())
    }
}
