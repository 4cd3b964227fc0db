/*
 * Checks that social screens opened right after a rejoin still show the server's data, not a
 * loading state. Each test calls rejoin so the server has seen no request from Alice. It then
 * opens SocialScreen, ticks Host so requests and replies pass, and clicks through
 * PhoneScreenDriver. Finally it checks the drawn texts, the current screen or SocialDmCache.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.client.ui.hd.TabsNode
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.SendDmPacket
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host
import standin.Network

/** The social screens that wait for a rate-limited request, opened as a player does. */
class SocialScreensTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            // Runs once before any test instance exists, so the mc and driver fields below read a
            // client that has already started.
            TestGame.start("Alice")
        }
    }

    private val mc = Host.client()
    private val driver = PhoneScreenDriver()

    /** Alice joins again, as after a restart: the server has seen no request of hers yet. */
    private fun rejoin() {
        Host.leave(Host.localPlayer())
        Host.join("Alice")
        Host.tick(2)
    }

    @Test
    fun `Social opened and switched to Alerts at once shows the alerts, not loading`() {
        rejoin()
        mc.setScreen(SocialScreen(SmartphoneColor.RED))
        Host.tick()
        // Only one tick passes before the tab switch, so the switch happens while the screen's
        // first request may still be waiting on the rate limit.
        driver.click(driver.nodes().first { it is TabsNode }, 3.5f / 4f)
        Host.tick(2)
        assertTrue(SocialComponents.lang("no_notifications") in driver.texts())
    }

    @Test
    fun `a DM thread opened right after the thread list shows its messages`() {
        // Cid's DM is sent before rejoin, so Alice's new session has to fetch it from the server.
        val cid = Host.join("Cid", false)
        Network.sendToServerAs(cid.uuid, SendDmPacket(1, mc.player!!.uuid, "hello Alice"))
        rejoin()
        mc.setScreen(SocialScreen(SmartphoneColor.RED, startOnDms = true))
        Host.tick(2)
        driver.click(driver.card("Cid"))
        Host.tick(2)
        assertTrue(mc.screen is DmThreadScreen)
        // Exactly one message, Cid's, must be in the cache once the thread opens.
        assertEquals(listOf("hello Alice"), SocialDmCache.messages().map { it.text })
    }
}
