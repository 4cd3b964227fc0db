package com.selvomex.cobblemon_smartphone.social

import com.selvomex.cobblemon_smartphone.TestGame
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.net.messages.client.trade.TradeStartedPacket
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.party
import com.selvomex.cobblemon_smartphone.network.packet.CallActionPacket
import com.selvomex.cobblemon_smartphone.network.packet.ChallengeTradePacket
import com.selvomex.cobblemon_smartphone.network.packet.CreatePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.FeedPagePacket
import com.selvomex.cobblemon_smartphone.network.packet.MutePlayerPacket
import com.selvomex.cobblemon_smartphone.network.packet.ReportContentPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestFeedPagePacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket.Status
import net.minecraft.network.chat.MutableComponent
import com.selvomex.cobblemon_smartphone.network.packet.ToggleFollowPacket
import net.minecraft.network.chat.ClickEvent
import net.minecraft.network.chat.Component
import standin.Chat
import com.selvomex.cobblemon_smartphone.network.packet.CallOfflinePacket
import com.selvomex.cobblemon_smartphone.network.packet.CallStatePacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestSocialPhotoPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialPhotoChunkPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialPhotoUploadResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.UploadSocialPhotoPacket
import net.minecraft.server.level.ServerPlayer
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host
import standin.Network
import standin.VoiceChat
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.util.UUID
import javax.imageio.ImageIO

/** Calls, photos and a trade challenge between players without clients (their packets are read from the host). */
class SocialTwoPlayerTest {
    companion object {
        lateinit var ann: ServerPlayer
        lateinit var ben: ServerPlayer

        @JvmStatic
        @BeforeAll
        fun boot() {
            System.setProperty("standin.extraMods", "voicechat")
            TestGame.start("Host")
            ann = Host.join("Ann", false)
            ben = Host.join("Ben", false)
        }

        private fun send(player: ServerPlayer, packet: com.cobblemon.mod.common.api.net.NetworkPacket<*>) {
            Network.sendToServerAs(player.uuid, packet)
            Host.tick()
        }

        private inline fun <reified T> last(player: ServerPlayer): T? = Network.received(player).filterIsInstance<T>().lastOrNull()

        private fun status(player: ServerPlayer) = last<CallStatePacket>(player)?.status

        /** A PNG of noise, so that it does not compress below a few chunks. */
        private fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also { out ->
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            val random = java.util.Random(1)
            for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, random.nextInt())
            ImageIO.write(image, "png", out)
        }.toByteArray()

        private fun upload(player: ServerPlayer, id: UUID, bytes: ByteArray, total: Int = bytes.size) {
            bytes.toList().chunked(UploadSocialPhotoPacket.MAX_CHUNK_BYTES).fold(0) { offset, chunk ->
                Network.sendToServerAs(player.uuid, UploadSocialPhotoPacket(id, total, offset, chunk.toByteArray()))
                offset + chunk.size
            }
            Host.tick()
        }
    }

    @Test
    fun `a call rings, is answered into a private voice group, and hanging up takes both out`() {
        send(ann, CallActionPacket(CallActionPacket.Action.START, ben.uuid))
        assertEquals(CallStatus.OUTGOING, status(ann))
        assertEquals(CallStatus.INCOMING, status(ben))
        assertEquals("Ann", last<CallStatePacket>(ben)!!.otherName)
        send(ben, CallActionPacket(CallActionPacket.Action.ACCEPT, ann.uuid))
        assertEquals(CallStatus.IN_CALL, status(ann))
        assertEquals(CallStatus.IN_CALL, status(ben))
        val group = VoiceChat.groupOf(ann.uuid)!!
        assertEquals(group.id, VoiceChat.groupOf(ben.uuid)?.id)
        send(ann, CallActionPacket(CallActionPacket.Action.HANGUP, ben.uuid))
        assertEquals(CallStatus.IDLE, status(ann))
        assertEquals(CallStatus.IDLE, status(ben))
        assertNull(VoiceChat.groupOf(ann.uuid))
        assertNull(VoiceChat.groupOf(ben.uuid))
    }

    @Test
    fun `a call can be declined, times out, ends when a player leaves, and an offline player is reported`() {
        send(ben, CallActionPacket(CallActionPacket.Action.START, ann.uuid))
        send(ann, CallActionPacket(CallActionPacket.Action.DECLINE, ben.uuid))
        assertEquals(CallStatus.IDLE, status(ben))
        val dee = Host.join("Dee", false)
        send(dee, CallActionPacket(CallActionPacket.Action.START, ben.uuid))
        assertEquals(CallStatus.INCOMING, status(ben))
        Host.tick(CallManager.RING_TIMEOUT_TICKS)
        assertEquals(CallStatus.IDLE, status(ben))
        val offline = UUID.randomUUID()
        val fox = Host.join("Fox", false)
        send(fox, CallActionPacket(CallActionPacket.Action.START, offline))
        assertEquals(offline, last<CallOfflinePacket>(fox)?.targetUuid)
        val eve = Host.join("Eve", false)
        send(eve, CallActionPacket(CallActionPacket.Action.START, ann.uuid))
        assertEquals(CallStatus.INCOMING, status(ann))
        Host.leave(eve)
        assertEquals(CallStatus.IDLE, status(ann))
    }

    @Test
    fun `an uploaded photo is stored whole and streamed back, broken and oversize uploads are refused`() {
        val bytes = png(160, 120)
        assertTrue(bytes.size > 2 * UploadSocialPhotoPacket.MAX_CHUNK_BYTES)
        val id = UUID.randomUUID()
        upload(ann, id, bytes)
        val result = last<SocialPhotoUploadResultPacket>(ann)!!
        assertTrue(result.success)
        assertEquals(160 to 120, result.width to result.height)
        assertTrue(Files.exists(SocialPhotoManager.folder(Host.server()).resolve("$id.png")))

        send(ben, RequestSocialPhotoPacket(id))
        val chunks = Network.received(ben).filterIsInstance<SocialPhotoChunkPacket>().filter { it.photoId == id }
        assertArrayEquals(bytes, chunks.sortedBy { it.offset }.fold(ByteArray(0)) { acc, c -> acc + c.data })

        val broken = UUID.randomUUID()
        upload(ann, broken, ByteArray(30_000) { 7 })
        assertFalse(last<SocialPhotoUploadResultPacket>(ann)!!.success)
        val huge = UUID.randomUUID()
        upload(ann, huge, ByteArray(1000), total = SocialPhotoManager.MAX_BYTES + 1)
        assertFalse(last<SocialPhotoUploadResultPacket>(ann)!!.success)
        assertFalse(Files.exists(SocialPhotoManager.folder(Host.server()).resolve("$broken.png")))
    }

    @Test
    fun `a trade offered to a mutual follower is accepted with the chat button and starts with each player's partner`() {
        val species = Species("Pikachu", 25, ElementalType("electric")).also { PokemonSpecies.register(it) }
        val gil = Host.join("Gil", false)
        val hal = Host.join("Hal", false)
        for (p in listOf(gil, hal)) p.party().add(Pokemon().apply { initialize(species, 5) })
        send(gil, ToggleFollowPacket(hal.uuid))
        send(hal, ToggleFollowPacket(gil.uuid))
        send(gil, ChallengeTradePacket(hal.uuid))

        fun commands(c: Component): List<String> =
            listOfNotNull(c.style.clickEvent?.takeIf { it.action == ClickEvent.Action.RUN_COMMAND }?.value) + c.siblings.flatMap(::commands)
        val accept = Chat.lines(hal.uuid).flatMap { commands(it.message) }.single { it.startsWith("/social accept ") }
        Host.command(hal, accept)
        assertEquals(hal.uuid, last<TradeStartedPacket>(gil)?.traderId)
        assertEquals(gil.uuid, last<TradeStartedPacket>(hal)?.traderId)
    }

    @Test
    fun `posts that are too long, empty, inside the cooldown or by a banned player are refused with their message`() {
        val ivy = Host.join("Ivy", false)
        fun post(text: String): Pair<Status?, String?> {
            send(ivy, CreatePostPacket(1, text))
            val key = (Chat.lines(ivy.uuid).lastOrNull()?.message as? MutableComponent)?.key
            return last<SocialMutationResultPacket>(ivy)?.status to key
        }
        assertEquals(Status.TOO_LONG to "message.nbp.social.post_too_long", post("x".repeat(300)))
        assertEquals(Status.EMPTY to "message.nbp.social.empty_post", post("  "))
        assertEquals(Status.SUCCESS, post("hello").first)
        assertEquals(Status.COOLDOWN to "message.nbp.social.cooldown", post("again"))
        SocialData.get(Host.server()).setPostBanned(ivy.uuid, true)
        assertEquals(Status.BANNED to "message.nbp.social.post_banned", post("banned"))
    }

    @Test
    fun `a reported post alerts the operators, and a muted author's posts leave the feed`() {
        val jon = Host.join("Jon", false)
        val kim = Host.join("Kim", false)
        Host.server().setPermission("Kim", 4)
        send(jon, CreatePostPacket(1, "buy my stuff"))
        val post = SocialData.get(Host.server()).feed().first { it.authorUuid == jon.uuid }
        send(kim, ReportContentPacket(ReportTargetType.POST, post.id, "spam"))
        assertTrue(Chat.texts(kim.uuid).any { "spam" in it })
        send(kim, MutePlayerPacket(jon.uuid, true))
        send(kim, RequestFeedPagePacket(0))
        assertTrue(last<FeedPagePacket>(kim)!!.posts.none { it.authorUuid == jon.uuid })
    }
}
