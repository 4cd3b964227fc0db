/*
 * Works the Settings screen as a player does: the phone in hand is used, the home screen's gear is
 * tapped, then tabs, rows, switches and sliders are clicked through PhoneScreenDriver. Escape
 * closes the screen, and `relog` empties the client's order, hidden list, bindings and theme
 * before joining again. Anything still there after rejoining must come from what was kept on the
 * server or the player. The tests check the Apps, Themes, Skins, Display and Battery tabs in turn.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.actions.CalculatorAction
import com.selvomex.cobblemon_smartphone.api.QuickActionBindings
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionOrder
import com.selvomex.cobblemon_smartphone.api.SmartphoneHiddenActions
import com.selvomex.cobblemon_smartphone.client.keybind.QuickActionDispatcher
import com.selvomex.cobblemon_smartphone.client.ui.hd.BadgeNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.ColumnNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdContainerNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiPreferences
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiStyle
import com.selvomex.cobblemon_smartphone.client.ui.hd.RowNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.SegmentedControlNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.SliderNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.SwitchNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.TabsNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.TextNode
import com.selvomex.cobblemon_smartphone.energy.getMaxEnergy
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.skin.getSkinId
import com.selvomex.cobblemon_smartphone.skin.unlockSkin
import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeHelper
import com.selvomex.cobblemon_smartphone.theme.getTheme
import com.selvomex.cobblemon_smartphone.upgrade.hasUpgrade
import com.selvomex.cobblemon_smartphone.util.ActionOrderStorage
import com.selvomex.cobblemon_smartphone.util.PreferencesSaver
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import standin.Host

/** Settings as a player works it: opened from the home screen, clicked, closed, and found again after a relog. */
class SmartphoneSettingsScreenTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            // `start` returns the server player, who gets one red phone for every test of the
            // class.
            TestGame.start().inventory.add(ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE))
            Host.tick()
        }
    }

    private val mc = Host.client()
    private val phone = PhoneScreenDriver()

    /**
     * The phone found on the server player; `!!` fails the test if there is none.
     */
    private fun serverPhone() = SmartphoneHelper.getSmartphone(Host.localPlayer())!!

    /**
     * Reads the preferences tag kept on either the server or the client player through
     * PreferencesSaver.
     */
    private fun prefs(player: Player) = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()

    /** Uses the phone in hand and taps the home screen's settings button. */
    private fun openSettings() {
        mc.setScreen(null)
        // Uses the held phone as a right-click would, instead of the open key.
        mc.player!!.mainHandItem.item.use(mc.level!!, mc.player!!, InteractionHand.MAIN_HAND)
        Host.tick()
        // The last drawn texture whose path contains "settings" is the gear, tapped two pixels
        // inside its corner.
        val gear = mc.lastFrame().draws.last { it.kind == GuiGraphics.Kind.TEXTURE && "settings" in it.text }
        mc.screen!!.mouseClicked(gear.x + 2.0, gear.y + 2.0, 0)
        Host.tick()
        assertTrue(mc.screen is SmartphoneSettingsScreen)
    }

    private fun close() {
        mc.screen!!.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0)
        // Two ticks let what Settings saves on close reach the server.
        Host.tick(2)
    }

    private fun relog() {
        Host.leave(Host.localPlayer())
        // These client values are emptied before joining, so anything seen afterwards was sent
        // again at login.
        SmartphoneActionOrder.setOrder(emptyList())
        SmartphoneHiddenActions.setHidden(emptyList())
        QuickActionBindings.setBindings(emptyMap())
        SmartphoneThemeHelper.clientPreferredTheme = null
        Host.join("Alice")
        Host.tick(2)
    }

    private fun flatten(node: HdNode): List<HdNode> = listOf(node) + (node as? HdContainerNode)?.children.orEmpty().flatMap(::flatten)

    private fun text(label: String) = phone.nodes().filterIsInstance<TextNode>().first { it.text == label }

    /** The Apps tab's row of [app]: its icon, name and hotkey button, order buttons and switch. */
    private fun appRow(app: String) = flatten(phone.nodes().filterIsInstance<RowNode>().first { row ->
        row.children.any { it is ColumnNode && it.children.any { t -> t is TextNode && t.text == Component.translatable("app.cobblemon_smartphone.$app").string } }
    })

    /** Taps a tab of the bottom bar (five with the energy system on, as by default). */
    private fun tab(name: String) =
        phone.click(phone.nodes().first { it is TabsNode }, (listOf("APPS", "THEMES", "SKINS", "BATTERY", "DISPLAY").indexOf(name) + 0.5f) / 5f)

    @Test
    fun `apps reordered, hidden and bound to a key in Settings are saved on close and come back at the next login`() {
        openSettings()
        // One tap of the up chevron on PC's row moves PC up one place.
        phone.click(appRow("pc").filterIsInstance<ButtonNode>().first { it.icon == HdIconAtlas.Icon.CHEVRON_UP })
        // The row's only switch hides the Pokédex.
        phone.click(appRow("pokedex").filterIsInstance<SwitchNode>().single())
        // Scrolls the Apps list at the screen's centre and ticks before the calculator row's
        // button is looked up.
        phone.screen.mouseScrolled(phone.screen.width / 2.0, phone.screen.height / 2.0, 0.0, -5.0)
        Host.tick()
        phone.click(appRow("calculator").filterIsInstance<ButtonNode>().single { it.label == "Bind Hotkey" })
        // Key "3" is saved as slot 2 below, so the labels shown count from one while the stored
        // slots count from zero.
        phone.click("3")
        assertTrue("Hotkey: 3" in appRow("calculator").filterIsInstance<ButtonNode>().map { it.label })
        close()
        assertEquals(listOf("cobblemon_smartphone:pc", "cobblemon_smartphone:heal"), ActionOrderStorage.read(Host.localPlayer()).take(2), "kept on the server")

        relog()
        // After rejoining, PC, Heal and Cloud lead the grid, and the hidden Pokédex is not among
        // them.
        assertEquals(listOf("pc", "heal", "cloud").map { Component.translatable("app.cobblemon_smartphone.$it").string }, SmartphoneScreen(SmartphoneColor.RED).visibleActions().take(3).map { it.displayName.string })
        assertEquals(mapOf(2 to CalculatorAction.id), QuickActionBindings.currentBindings())
        // Slot 2 is the one bound through key "3".
        QuickActionDispatcher.trigger(2)
        assertTrue(mc.screen is CalculatorScreen, "the quick-action key runs the bound app")
    }

    @Test
    fun `a theme and an unlocked skin picked in Settings are on the phone after a relog, a locked skin cannot be picked`() {
        openSettings()
        tab("THEMES")
        phone.click(phone.card("Ocean"))
        // The theme reaches the server phone as soon as its card is tapped, before Settings is
        // closed.
        assertEquals("cobblemon_smartphone:ocean", serverPhone().getTheme())
        tab("SKINS")
        phone.click(text("Gold"))
        // Tapping the locked Gold skin leaves a Locked badge in its column, and no skin id is
        // saved on close.
        assertTrue(flatten(phone.nodes().filterIsInstance<ColumnNode>().last { c -> text("Gold") in c.children })
            .any { it is BadgeNode && it.label == "Locked" })
        close()
        assertNull(serverPhone().getSkinId())

        // After the server unlocks it, the same tap picks the skin.
        serverPhone().unlockSkin("testpack:gold")
        Host.tick()
        openSettings()
        tab("SKINS")
        phone.click(phone.card("Gold"))
        close()
        relog()
        assertEquals("testpack:gold", serverPhone().getSkinId())
        assertEquals("cobblemon_smartphone:ocean", serverPhone().getTheme())
        assertEquals("cobblemon_smartphone:ocean", prefs(Host.localPlayer()).getString("theme"))
        // Both the server and the client player hold the theme, the client's from the login
        // message.
        assertEquals("cobblemon_smartphone:ocean", prefs(mc.player!!).getString("theme"), "the client is told at login")
        // `relog` cleared the client's preferred theme, so resolving with null finds Ocean through
        // the kept preferences.
        assertEquals("Ocean", SmartphoneThemeHelper.resolveCurrentTheme(null).name.string)
    }

    @Test
    fun `the style and UI scale picked in Settings are kept on the player`() {
        openSettings()
        tab("DISPLAY")
        // At 0.75 of its width the click falls on the right-hand segment, which selects HD as
        // asserted below.
        phone.click(phone.nodes().filterIsInstance<SegmentedControlNode>().single(), 0.75f)
        // Near the slider's right end, which gives the 1.45 scale asserted below.
        phone.click(phone.nodes().filterIsInstance<SliderNode>().single(), 0.99f)
        close()
        HdUiPreferences.resetOverridesForTest()
        // After the test overrides are reset, HD and 1.45 are still read, so they were kept beyond
        // those overrides.
        assertEquals(HdUiStyle.HD, HdUiPreferences.uiStyle)
        assertEquals(1.45f, HdUiPreferences.userScale)
    }

    @Test
    fun `a battery in the inventory is installed from the Battery tab`() {
        Host.localPlayer().inventory.add(ItemStack(CobblemonSmartphoneItems.BATTERY_TIER1))
        Host.tick()
        val before = serverPhone().getMaxEnergy()
        openSettings()
        tab("BATTERY")
        phone.click("Install")
        Host.tick()
        assertTrue(hasUpgrade(serverPhone(), "upgrade_battery_tier1"))
        // A tier 1 battery raises the maximum energy by 1,000.
        assertEquals(before + 1_000, serverPhone().getMaxEnergy())
        // Installing takes the battery item out of the inventory.
        assertFalse(Host.localPlayer().inventory.items.any { it.item == CobblemonSmartphoneItems.BATTERY_TIER1 })
        assertTrue("Installed" in phone.texts())
        // Read through the driver, which still returns the toast after its time on screen is over.
        assertEquals("Battery installed", phone.toast())
    }
}
