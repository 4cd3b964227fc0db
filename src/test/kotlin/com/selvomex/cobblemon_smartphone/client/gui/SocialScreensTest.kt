package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.client.social.SocialFeedCache
import com.selvomex.cobblemon_smartphone.client.ui.hd.TabsNode
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.NewDmPacket
import com.selvomex.cobblemon_smartphone.network.packet.SendDmPacket
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host
import standin.Network

/** The social screens worked as a player does (waits in select-tests with HdPhoneScreen). */
class SocialScreensTest {
    companion object {
        lateinit var bob: ServerPlayer

        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start("Alice")
            bob = Host.join("Bob", false)
        }
    }

    private val mc = Host.client()
    private val driver = PhoneScreenDriver()

    @Test
    fun `a post written in the compose screen is sent and heads the feed it returns to`() {
        mc.setScreen(SocialComposeScreen(SmartphoneColor.RED))
        Host.tick()
        driver.type("compose_text", "Hello from the phone #kanto")
        driver.click(SocialComponents.lang("send"))
        Host.tick(3)
        assertTrue(mc.screen is SocialScreen)
        assertEquals("Hello from the phone #kanto", SocialFeedCache.posts().first().text)
    }

    @Test
    fun `a message typed in a DM thread reaches the other player and shows in the thread`() {
        mc.setScreen(DmThreadScreen(SmartphoneColor.RED, null, bob.uuid, "Bob"))
        Host.tick(2)
        driver.type("dm_input_${bob.uuid}", "hi Bob")
        driver.click(driver.tooltip(Component.translatable("cobblemon_smartphone.tooltip.social_send").string))
        Host.tick(3)
        assertEquals("hi Bob", Network.received(bob).filterIsInstance<NewDmPacket>().last().message.text)
        assertEquals(listOf("hi Bob"), SocialDmCache.messages().map { it.text })
    }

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
        driver.click(driver.nodes().first { it is TabsNode }, 3.5f / 4f)
        Host.tick(2)
        assertTrue(SocialComponents.lang("no_notifications") in driver.texts())
    }

    @Test
    fun `a DM thread opened right after the thread list shows its messages`() {
        val cid = Host.join("Cid", false)
        Network.sendToServerAs(cid.uuid, SendDmPacket(1, mc.player!!.uuid, "hello Alice"))
        rejoin()
        mc.setScreen(SocialScreen(SmartphoneColor.RED, startOnDms = true))
        Host.tick(2)
        driver.click(driver.card("Cid"))
        Host.tick(2)
        assertTrue(mc.screen is DmThreadScreen)
        assertEquals(listOf("hello Alice"), SocialDmCache.messages().map { it.text })
    }
}
