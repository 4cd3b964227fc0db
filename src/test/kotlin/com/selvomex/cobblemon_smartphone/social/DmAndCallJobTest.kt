/*
 * Exercises direct messages and calls end to end. Alice's client drives DmThreadScreen through
 * PhoneScreenDriver and sends packets, while Bob's side is read from the packets Network recorded
 * for him or acted out with sendToServerAs. boot writes a config before the game starts that pages
 * messages two at a time, caps a message at 12 characters and removes the message cooldown, and
 * the asserts depend on those numbers. Both tests share one game, one Bob and Alice's client
 * caches.
 */
package com.selvomex.cobblemon_smartphone.social

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.gui.DmThreadScreen
import com.selvomex.cobblemon_smartphone.client.gui.PhoneScreenDriver
import com.selvomex.cobblemon_smartphone.client.keybind.SmartphoneKeybinds
import com.selvomex.cobblemon_smartphone.client.social.CallState
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.client.social.SocialMutationState
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.CallActionPacket
import com.selvomex.cobblemon_smartphone.network.packet.CallStatePacket
import com.selvomex.cobblemon_smartphone.network.packet.MarkThreadReadPacket
import com.selvomex.cobblemon_smartphone.network.packet.NewDmPacket
import com.selvomex.cobblemon_smartphone.network.packet.SendDmPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket.Status
import com.selvomex.cobblemon_smartphone.network.packet.SyncUnreadPacket
import com.selvomex.cobblemon_smartphone.network.packet.ThreadSummaryUpdatePacket
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import standin.Host
import standin.Network
import net.minecraft.server.level.ServerPlayer
import standin.VoiceChat
import java.nio.file.Files

/** Alice (with the client) and Bob (another player's client) write to each other and call. */
class DmAndCallJobTest {
    companion object {
        lateinit var alice: ServerPlayer
        lateinit var bob: ServerPlayer

        @JvmStatic
        @BeforeAll
        fun boot() {
            // Set before the game starts so the voicechat mod loads too; the call test checks the
            // voice groups it creates.
            System.setProperty("standin.extraMods", "voicechat")
            // The lambda writes the config into the game directory before start, so the mod reads
            // these limits when it loads.
            alice = TestGame.start("Alice") { dir ->
                Files.createDirectories(dir.resolve("config"))
                Files.writeString(dir.resolve("config/cobblemon_smartphone.json"),
                    """{"social": {"messagePageSize": 2, "maxMessageLength": 12}, "cooldowns": {"socialMessage": 0}}""")
            }
            bob = Host.join("Bob", false)
            alice.inventory.add(ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE)) // calls end without a phone
            Host.tick()
        }
    }

    private val mc = Host.client()
    private val driver = PhoneScreenDriver()

    private fun openThread() {
        // Opens the thread with Bob by uuid and name, passing null as the second argument; two
        // ticks let the screen load the thread from the server.
        mc.setScreen(DmThreadScreen(SmartphoneColor.RED, null, bob.uuid, "Bob"))
        Host.tick(2)
    }

    /** Alice types [text] in the open thread and taps send. */
    private fun aliceTypes(text: String) {
        // The input widget's id embeds the other player's uuid.
        driver.type("dm_input_${bob.uuid}", text)
        // The send button is found by its translated tooltip text.
        driver.click(driver.tooltip(Component.translatable("cobblemon_smartphone.tooltip.social_send").string))
        Host.tick(2)
    }

    /**
     * Status from the newest CallStatePacket Bob received; last() throws if he has none yet.
     */
    private fun bobsCallStatus() = Network.received(bob).filterIsInstance<CallStatePacket>().last().status

    @Test
    fun `messages typed in the thread go both ways with unread counts, the list shows the thread and the thread pages back`() {
        openThread()
        listOf("one", "two", "three").forEach(::aliceTypes)
        assertEquals(listOf("one", "two", "three"), Network.received(bob).filterIsInstance<NewDmPacket>().map { it.message.text })
        // Three unread for Bob, one per message Alice sent.
        assertEquals(3, Network.received(bob).filterIsInstance<SyncUnreadPacket>().last().total)
        assertEquals("three", Network.received(bob).filterIsInstance<ThreadSummaryUpdatePacket>().last().summary.preview)
        // "far too long for it" is 19 characters against the configured limit of 12, so consume
        // returns TOO_LONG for this reserved request id.
        val tooLong = SocialMutationState.nextRequestId() // longer than the thread's input takes
        SendDmPacket(tooLong, bob.uuid, "far too long for it").sendToServer()
        Host.tick(2)
        assertEquals(Status.TOO_LONG, SocialMutationState.consume(tooLong))

        // Bob's reply is injected as a packet from his uuid; three ticks let the server store it
        // and push it to Alice's open thread.
        Network.sendToServerAs(bob.uuid, SendDmPacket(1, alice.uuid, "hey"))
        Host.tick(3)
        assertEquals(Status.SUCCESS, Network.received(bob).filterIsInstance<SocialMutationResultPacket>().last().status)
        assertEquals(listOf("one", "two", "three", "hey"), SocialDmCache.messages().map { it.text })
        assertTrue("hey" in driver.texts())
        // Still zero after Bob's message arrives, with the thread open on Alice's screen.
        assertEquals(0, SocialDmCache.unreadTotal)
        // Bob marks his side read, taking his count from 3 to 0.
        Network.sendToServerAs(bob.uuid, MarkThreadReadPacket(alice.uuid))
        Host.tick()
        assertEquals(0, Network.received(bob).filterIsInstance<SyncUnreadPacket>().last().total)

        Thread.sleep(300)
        SocialDmCache.refreshThreads()
        Host.tick(2)
        // One thread, with Bob's name and the newest message as its preview.
        assertEquals(listOf("Bob" to "hey"), SocialDmCache.threads().map { it.otherName to it.preview })
        mc.setScreen(null)
        Thread.sleep(300)
        openThread()
        // With a page size of 2, reopening the thread loads only the newest two of the four
        // messages; loadOlder below fetches the other two.
        assertEquals(listOf("three", "hey"), SocialDmCache.messages().map { it.text })
        Thread.sleep(300)
        SocialDmCache.loadOlder()
        Host.tick(2)
        assertEquals(listOf("one", "two", "three", "hey"), SocialDmCache.messages().map { it.text })
    }

    @Test
    fun `an incoming call rings, is answered with the answer key into a private voice group, and the decline key hangs up on both`() {
        Network.sendToServerAs(bob.uuid, CallActionPacket(CallActionPacket.Action.START, alice.uuid))
        Host.tick(2)
        assertEquals(CallStatus.OUTGOING, bobsCallStatus())
        assertEquals(CallStatus.INCOMING to "Bob", CallState.status to CallState.otherName)
        SmartphoneKeybinds.ANSWER_CALL.click()
        Host.tick(2)
        assertEquals(CallStatus.IN_CALL to CallStatus.IN_CALL, CallState.status to bobsCallStatus())
        // Compares group ids; the !! on Bob's side fails at once if he has no group.
        assertEquals(VoiceChat.groupOf(bob.uuid)!!.id, VoiceChat.groupOf(alice.uuid)?.id)
        Thread.sleep(300)
        // Decline pressed during a live call hangs up rather than refusing a ring.
        SmartphoneKeybinds.DECLINE_CALL.click()
        Host.tick(2)
        assertEquals(CallStatus.IDLE to CallStatus.IDLE, CallState.status to bobsCallStatus())
        assertNull(VoiceChat.groupOf(alice.uuid))
        assertNull(VoiceChat.groupOf(bob.uuid))
    }
}
