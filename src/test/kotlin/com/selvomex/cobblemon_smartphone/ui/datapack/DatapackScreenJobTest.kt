/*
 * Drives the testpack:hub data-pack screen end to end on one booted game, where the player holds a
 * red smartphone. Server commands open the screen, PhoneScreenDriver clicks its buttons and reads
 * its texts, and chat lines, inventory counts, phone energy and played sounds show what its server
 * effects did. All tests share the companion's player, so the upgrades and energy a test gives the
 * phone are not reset before the next one.
 */
package com.selvomex.cobblemon_smartphone.ui.datapack

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.actions.AppStoreAction
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionOrder
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionRegistry
import com.selvomex.cobblemon_smartphone.client.gui.DatapackScreen
import com.selvomex.cobblemon_smartphone.client.gui.PhoneScreenDriver
import com.selvomex.cobblemon_smartphone.client.gui.SmartphoneScreen
import com.selvomex.cobblemon_smartphone.client.keybind.SmartphoneKeybinds
import com.selvomex.cobblemon_smartphone.energy.getEnergy
import com.selvomex.cobblemon_smartphone.energy.receiveEnergy
import com.selvomex.cobblemon_smartphone.item.SmartphoneItem
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.upgrade.addUpgrade
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import standin.Chat
import standin.Host
import standin.Sounds
import java.nio.file.Files

class DatapackScreenJobTest {
    companion object {
        lateinit var player: ServerPlayer

        @JvmStatic
        @BeforeAll
        fun boot() {
            // The config is written into the game directory through the start callback; it gives
            // the action testpack:hub:trade an energy cost of 50, which the insufficient-energy
            // message below repeats.
            player = TestGame.start { dir ->
                Files.createDirectories(dir.resolve("config"))
                Files.writeString(dir.resolve("config/cobblemon_smartphone.json"), """{"energy": {"costs": {"testpack:hub:trade": 50}}}""")
            }
            player.inventory.add(ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE))
            Host.tick()
        }
    }

    private val mc = Host.client()
    /**
     * Throws NoSuchElementException if no smartphone is left in the main inventory.
     */
    private fun phone(): ItemStack = player.inventory.items.first { it.item is SmartphoneItem }
    private fun lastLine() = Chat.texts(player.uuid).last()

    private fun openHub(): PhoneScreenDriver {
        // The command runs on the server, and after three ticks the client shows the screen, as
        // the title check in the first test confirms.
        Host.command(player, "/smartphone screen testpack:hub")
        Host.tick(3)
        return PhoneScreenDriver()
    }

    @Test
    fun `the screens command lists the loaded screens, opens one on the client and refuses an unknown id`() {
        Host.command(player, "/smartphone screens")
        assertEquals("Datapack screens (1): testpack:hub", lastLine())
        openHub()
        assertEquals("testpack:hub", (mc.screen as DatapackScreen).title.string)
        Host.command(player, "/smartphone screen testpack:nope")
        assertEquals("Unknown datapack screen: testpack:nope", lastLine())
    }

    @Test
    fun `the screen shows the server's placeholders and list, a toggle and the modal change what it shows, and a button navigates home`() {
        // Every slot but the phone is emptied, so the inventory list can only show the paper added
        // next.
        player.inventory.items.replaceAll { if (it.item is SmartphoneItem) it else ItemStack.EMPTY } // the phone and the paper only
        player.inventory.add(ItemStack(Items.PAPER, 3))
        val hub = openHub()
        assertTrue("Hello Alice" in hub.texts(), "the server's placeholder")
        assertTrue("${ItemStack(Items.PAPER).hoverName.string} x3" in hub.texts(), "the inventory list")
        assertFalse(hub.texts().any { it.startsWith("Items:") })
        // Before the toggle no line starts with "Items:"; Details adds that line and a toast
        // naming the toggle's new value.
        hub.click("Details")
        assertTrue("Items: 2" in hub.texts())
        assertEquals("Details true", hub.toast())
        hub.click("Open")
        assertEquals(listOf("In the modal"), hub.texts().filter { it.startsWith("In") })
        // Escape closes only the modal: the hub's greeting is drawn again afterwards.
        hub.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0)
        Host.tick()
        assertTrue("Hello Alice" in hub.texts(), "the modal closed")
        hub.click("Home")
        assertTrue(mc.screen is SmartphoneScreen)
    }

    @Test
    fun `server effects give, take, message, play a sound and run a command behind their upgrade, energy and cooldown gates`() {
        player.inventory.add(ItemStack(Items.DIAMOND))
        val hub = openHub()
        fun diamonds() = player.inventory.items.filter { it.item == Items.DIAMOND }.sumOf { it.count }
        // 100 energy covers the trade's 50 with room for the reward.
        phone().receiveEnergy(100, false)
        hub.click("Trade")
        Host.tick(2)
        assertEquals(1, diamonds(), "refused without the upgrade")
        phone().addUpgrade("cobblemon_smartphone:gps")
        hub.click("Trade")
        Host.tick(2)
        // With the gps upgrade the trade goes through and takes the one diamond, 1 to 0.
        assertEquals("Traded" to 0, lastLine() to diamonds())
        hub.click("Reward")
        Host.tick(2)
        // Reward adds 2 diamonds; energy 40 means the trade's 50 and another 10 were taken from
        // the 100.
        assertEquals(Triple("Rewarded Alice", 2, 40), Triple(lastLine(), diamonds(), phone().getEnergy()))
        hub.click("Reward")
        Host.tick(2)
        // A second Reward falls within the cooldown; the message names the remaining whole
        // seconds, anywhere from 1 to 60.
        assertTrue((1..60).any { Component.translatable("message.nbp.datapack_action.cooldown", it).string == lastLine() }, "whole seconds of the 60 left")
        hub.click("Chime")
        Host.tick(2)
        assertEquals(SoundEvents.EXPERIENCE_ORB_PICKUP, Sounds.played().last().sound())
        // The cooldown message was the previous last line, so this screens listing is the output
        // of the command that Chime runs.
        assertEquals("Datapack screens (1): testpack:hub", lastLine())
        hub.click("Trade")
        Host.tick(2)
        // Only 40 energy is left against the trade's cost of 50, so the trade is refused and both
        // diamonds stay.
        assertEquals(Component.translatable("message.cobblemon_smartphone.insufficient_energy", 50).string, lastLine())
        assertEquals(2, diamonds())
    }

    @Test
    fun `a data-pack app shows on the home screen or in the App Store by its upgrade, and a tap opens its screen or runs its action`() {
        val hubApp = SmartphoneActionRegistry.getActionById("testpack:hub")!!
        val healApp = SmartphoneActionRegistry.getActionById("testpack:quick_heal")!!
        fun home(): SmartphoneScreen {
            mc.setScreen(null)
            SmartphoneKeybinds.OPEN_SMARTPHONE.click()
            Host.tick()
            return mc.screen as SmartphoneScreen
        }
        fun tap(texture: String) {
            // Finds the texture drawn for the app icon in the last frame and clicks its centre
            // with the left button.
            val icon = mc.lastFrame().draws.first { it.kind == GuiGraphics.Kind.TEXTURE && it.text == texture }
            mc.screen.mouseClicked(icon.x + icon.width / 2.0, icon.y + icon.height / 2.0, 0)
            Host.tick(3)
        }
        // Both data-pack apps are put at the front of the home order, so visibility depends only
        // on their upgrades.
        SmartphoneActionOrder.setOrder(listOf("testpack:hub", "testpack:quick_heal"))
        val shown = home().visibleActions()
        // quick_heal is off the home screen until its upgrade is added, yet the App Store still
        // lists it.
        assertTrue(hubApp in shown && healApp !in shown)
        val store = PhoneScreenDriver().apply { openApp(AppStoreAction) }
        assertTrue(healApp.displayName.string in store.texts())

        home()
        tap("testpack:textures/hub.png")
        assertEquals("testpack:hub", (mc.screen as DatapackScreen).title.string)

        // Adding its upgrade puts quick_heal on the home screen; tapping it then runs the heal
        // action instead of opening a screen.
        phone().addUpgrade("upgrade_quick_heal")
        Host.tick()
        assertTrue(healApp in home().visibleActions())
        tap("testpack:textures/heal.png")
        assertEquals(Component.translatable("message.cobblemon_smartphone.heal.success").string, lastLine())
    }
}
