package com.selvomex.cobblemon_smartphone.social

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.gui.CallOverlay
import com.selvomex.cobblemon_smartphone.client.social.CallState
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.client.social.SocialMutationState
import com.selvomex.cobblemon_smartphone.network.packet.CallActionPacket
import com.selvomex.cobblemon_smartphone.network.packet.CallStatePacket
import com.selvomex.cobblemon_smartphone.network.packet.MarkThreadReadPacket
import com.selvomex.cobblemon_smartphone.network.packet.SendDmPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket.Status
import com.selvomex.cobblemon_smartphone.network.packet.SyncUnreadPacket
import com.selvomex.cobblemon_smartphone.network.packet.ThreadSummaryUpdatePacket
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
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
            System.setProperty("standin.extraMods", "voicechat")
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

    private fun aliceSends(text: String): Status? {
        val id = SocialMutationState.nextRequestId()
        SendDmPacket(id, Host.server().playerList.getPlayerByName("Bob").uuid, text).sendToServer()
        Host.tick(2)
        return SocialMutationState.consume(id)
    }

    @Test
    fun `messages go both ways with unread counts, the list shows the thread and the thread pages back`() {
        SocialDmCache.openThread(bob.uuid, "Bob")
        Host.tick()
        assertEquals(listOf(Status.SUCCESS, Status.SUCCESS, Status.SUCCESS), listOf("one", "two", "three").map(::aliceSends))
        assertEquals(Status.TOO_LONG, aliceSends("far too long for it"))
        assertEquals(3, Network.received(bob).filterIsInstance<SyncUnreadPacket>().last().total)
        assertEquals("three", Network.received(bob).filterIsInstance<ThreadSummaryUpdatePacket>().last().summary.preview)

        Network.sendToServerAs(bob.uuid, SendDmPacket(1, alice.uuid, "hey"))
        Host.tick(3)
        assertEquals(Status.SUCCESS, Network.received(bob).filterIsInstance<SocialMutationResultPacket>().last().status)
        assertEquals(listOf("one", "two", "three", "hey"), SocialDmCache.messages().map { it.text })
        assertEquals(0, SocialDmCache.unreadTotal)
        Network.sendToServerAs(bob.uuid, MarkThreadReadPacket(alice.uuid))
        Host.tick()
        assertEquals(0, Network.received(bob).filterIsInstance<SyncUnreadPacket>().last().total)

        Thread.sleep(300)
        SocialDmCache.refreshThreads()
        Host.tick(2)
        assertEquals(listOf("Bob" to "hey"), SocialDmCache.threads().map { it.otherName to it.preview })
        SocialDmCache.closeThread()
        Thread.sleep(300)
        SocialDmCache.openThread(bob.uuid, "Bob")
        Host.tick(2)
        assertEquals(listOf("three", "hey"), SocialDmCache.messages().map { it.text })
        Thread.sleep(300)
        SocialDmCache.loadOlder()
        Host.tick(2)
        assertEquals(listOf("one", "two", "three", "hey"), SocialDmCache.messages().map { it.text })
    }

    @Test
    fun `an incoming call is answered with the answer key into a voice group and the decline key hangs up`() {
        Network.sendToServerAs(bob.uuid, CallActionPacket(CallActionPacket.Action.START, alice.uuid))
        Host.tick(2)
        assertEquals(CallStatus.INCOMING, CallState.status)
        CallOverlay.pressAnswer() // what the answer key does
        Host.tick(2)
        assertEquals(CallStatus.IN_CALL, CallState.status)
        assertEquals(VoiceChat.groupOf(bob.uuid)?.id, VoiceChat.groupOf(alice.uuid)?.id)
        Thread.sleep(300)
        CallOverlay.pressHangup()
        Host.tick(2)
        assertEquals(CallStatus.IDLE, Network.received(bob).filterIsInstance<CallStatePacket>().last().status)
        assertEquals(CallStatus.IDLE, CallState.status)
    }
}
