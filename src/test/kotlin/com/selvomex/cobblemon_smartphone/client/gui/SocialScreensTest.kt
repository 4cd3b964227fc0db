package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.client.social.SocialFeedCache
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.NewDmPacket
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
}
