/*
 * Covers social features between players without a client of their own. Each player acts only
 * through packets injected under its uuid by send, and outcomes are read from the packets and chat
 * lines recorded for it. A host player starts the game with the voicechat mod, Ann and Ben join
 * once for all tests, and most tests join fresh players that start with no follows, cooldowns or
 * calls. Helpers read the last packet of a type, accept a challenge by running the /social accept
 * command found in chat click events, and upload photo bytes in MAX_CHUNK_BYTES chunks.
 */
package com.selvomex.cobblemon_smartphone.social

import com.selvomex.cobblemon_smartphone.TestGame
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.net.messages.client.trade.TradeStartedPacket
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.party
import com.cobblemon.mod.common.util.isInBattle
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.AddCommentPacket
import com.selvomex.cobblemon_smartphone.network.packet.CallActionPacket
import com.selvomex.cobblemon_smartphone.network.packet.ChallengeBattlePacket
import com.selvomex.cobblemon_smartphone.network.packet.DeletePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.FeedPostUpdatePacket
import com.selvomex.cobblemon_smartphone.network.packet.PinPostPacket
import com.selvomex.cobblemon_smartphone.network.packet.ProfileListResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.ProfileResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.PushNotificationPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestProfileListPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestProfilePacket
import com.selvomex.cobblemon_smartphone.network.packet.UpdateProfilePacket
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
import com.selvomex.cobblemon_smartphone.network.packet.SocialPhotoUploadResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.UploadSocialPhotoPacket
import net.minecraft.server.level.ServerPlayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host
import standin.Network
import java.nio.file.Files
import java.util.UUID

/** Calls, photos, profiles, follows, pins, reports and trade and battle challenges between players without clients (their packets are read from the host). */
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

        /**
         * Injects the packet as if from the player's client, then runs one tick so the server has
         * handled it before any assert.
         */
        private fun send(player: ServerPlayer, packet: com.cobblemon.mod.common.api.net.NetworkPacket<*>) {
            Network.sendToServerAs(player.uuid, packet)
            Host.tick()
        }

        /**
         * Null when the player has received no packet of type T; reified lets the type be filtered
         * at runtime.
         */
        private inline fun <reified T> last(player: ServerPlayer): T? = Network.received(player).filterIsInstance<T>().lastOrNull()

        private fun status(player: ServerPlayer) = last<CallStatePacket>(player)?.status

        /**
         * Created and registered on first use, so only tests that give out Pokémon register the
         * species.
         */
        private val pikachu by lazy { Species("Pikachu", 25, ElementalType("electric")).also { PokemonSpecies.register(it) } }

        /**
         * Walks the component depth first, collecting the value of each RUN_COMMAND click event on
         * it and on all its siblings.
         */
        private fun commands(c: Component): List<String> =
            listOfNotNull(c.style.clickEvent?.takeIf { it.action == ClickEvent.Action.RUN_COMMAND }?.value) + c.siblings.flatMap(::commands)

        /**
         * Runs the newest /social accept command offered in the player's chat, as clicking the
         * button would; last throws if none is offered.
         */
        private fun accept(player: ServerPlayer) =
            Host.command(player, Chat.lines(player.uuid).flatMap { commands(it.message) }.last { it.startsWith("/social accept ") })

        private fun upload(player: ServerPlayer, id: UUID, bytes: ByteArray, total: Int = bytes.size) {
            // Each chunk's offset is the sum of the sizes sent before it; total may differ from
            // bytes.size, so a test can declare a larger size than it sends.
            bytes.toList().chunked(UploadSocialPhotoPacket.MAX_CHUNK_BYTES).fold(0) { offset, chunk ->
                Network.sendToServerAs(player.uuid, UploadSocialPhotoPacket(id, total, offset, chunk.toByteArray()))
                offset + chunk.size
            }
            // One tick after all chunks lets the server act on the upload and reply.
            Host.tick()
        }
    }

    @Test
    fun `a call can be declined, times out, ends when a player leaves, and an offline player is reported`() {
        send(ben, CallActionPacket(CallActionPacket.Action.START, ann.uuid))
        send(ann, CallActionPacket(CallActionPacket.Action.DECLINE, ben.uuid))
        assertEquals(CallStatus.IDLE, status(ben))
        val dee = Host.join("Dee", false)
        send(dee, CallActionPacket(CallActionPacket.Action.START, ben.uuid))
        assertEquals(CallStatus.INCOMING, status(ben))
        // RING_TIMEOUT_TICKS plus the tick inside send have passed when Ben's status is read.
        Host.tick(CallManager.RING_TIMEOUT_TICKS)
        assertEquals(CallStatus.IDLE, status(ben))
        val offline = UUID.randomUUID()
        val fox = Host.join("Fox", false)
        send(fox, CallActionPacket(CallActionPacket.Action.START, offline))
        assertEquals(offline, last<CallOfflinePacket>(fox)?.targetUuid)
        val eve = Host.join("Eve", false)
        send(eve, CallActionPacket(CallActionPacket.Action.START, ann.uuid))
        assertEquals(CallStatus.INCOMING, status(ann))
        // Leaving mid-ring returns the callee to IDLE.
        Host.leave(eve)
        assertEquals(CallStatus.IDLE, status(ann))
    }

    @Test
    fun `a broken or oversize photo upload is refused and not stored`() {
        val broken = UUID.randomUUID()
        // 30,000 bytes that do not form an image are refused.
        upload(ann, broken, ByteArray(30_000) { 7 })
        assertFalse(last<SocialPhotoUploadResultPacket>(ann)!!.success)
        val huge = UUID.randomUUID()
        // Only 1000 bytes arrive, but the declared total one above MAX_BYTES is enough for
        // refusal.
        upload(ann, huge, ByteArray(1000), total = SocialPhotoManager.MAX_BYTES + 1)
        assertFalse(last<SocialPhotoUploadResultPacket>(ann)!!.success)
        assertFalse(Files.exists(SocialPhotoManager.folder(Host.server()).resolve("$broken.png")))
    }

    @Test
    fun `a trade offered to a mutual follower is accepted with the chat button and starts with each player's partner`() {
        val gil = Host.join("Gil", false)
        val hal = Host.join("Hal", false)
        // Each gets a level-5 Pikachu so both sides have a partner to trade.
        for (p in listOf(gil, hal)) p.party().add(Pokemon().apply { initialize(pikachu, 5) })
        // Following each other makes the pair mutual followers before the offer.
        send(gil, ToggleFollowPacket(hal.uuid))
        send(hal, ToggleFollowPacket(gil.uuid))
        send(gil, ChallengeTradePacket(hal.uuid))

        // Hal accepts through the chat button's command; each side's TradeStartedPacket names the
        // other as trader.
        accept(hal)
        assertEquals(hal.uuid, last<TradeStartedPacket>(gil)?.traderId)
        assertEquals(gil.uuid, last<TradeStartedPacket>(hal)?.traderId)
    }

    @Test
    fun `a battle challenge is refused while remote battles are off, and otherwise accepted into a battle`() {
        val liz = Host.join("Liz", false)
        val max = Host.join("Max", false)
        for (p in listOf(liz, max)) p.party().add(Pokemon().apply { initialize(pikachu, 5) })
        send(liz, ToggleFollowPacket(max.uuid))
        send(max, ToggleFollowPacket(liz.uuid))
        // With remote battles off, the challenge gets the battle_disabled chat message.
        CobblemonSmartphone.config.social.enableRemoteBattle = false
        send(liz, ChallengeBattlePacket(max.uuid))
        assertEquals("message.nbp.social.battle_disabled", (Chat.lines(liz.uuid).last().message as MutableComponent).key)
        CobblemonSmartphone.config.social.enableRemoteBattle = true
        Thread.sleep(250)
        send(liz, ChallengeBattlePacket(max.uuid))
        // Max accepts from chat, after which both players must be in a battle.
        accept(max)
        assertTrue(liz.isInBattle() && max.isInBattle())
    }

    @Test
    fun `a profile edit shows to others, a follow counts on both sides until undone, and the directory lists the trainer`() {
        val ned = Host.join("Ned", false)
        val ola = Host.join("Ola", false)
        ned.party().add(Pokemon().apply { initialize(pikachu, 7) })
        // Sets Ned's bio and display name and picks party slot 0 as favourite; syncTeamAction is
        // passed as 1 as it stands.
        send(ned, UpdateProfilePacket("Electric fan", favoritePartySlot = 0, syncTeamAction = 1, displayName = "Neddy"))
        send(ola, ToggleFollowPacket(ned.uuid))
        // Following Ned answers Ola with Ned's profile seen from her side.
        val seen = last<ProfileResponsePacket>(ola)!!.profile
        // The favourite species is the resource id of the Pikachu in slot 0, and the showcase
        // lists its level, 7.
        assertEquals(listOf("Neddy", "Electric fan", pikachu.resourceIdentifier.toString()), listOf(seen.displayName, seen.bio, seen.favoriteSpecies))
        assertEquals(listOf(7), seen.teamShowcase.map { it.level })
        assertEquals(1 to true, seen.followerCount to seen.isFollowedByMe)
        // Ned was pushed a FOLLOW notification.
        assertEquals(SocialNotificationType.FOLLOW, last<PushNotificationPacket>(ned)!!.notification.type)
        send(ola, RequestProfileListPacket(ola.uuid, RequestProfileListPacket.ListType.FOLLOWING))
        assertEquals(listOf("Neddy"), last<ProfileListResponsePacket>(ola)!!.trainers.map { it.effectiveDisplayName })
        Thread.sleep(500)
        send(ola, ToggleFollowPacket(ned.uuid))
        // Toggling again unfollows: 0 followers and not followed.
        assertEquals(0 to false, last<ProfileResponsePacket>(ola)!!.profile.let { it.followerCount to it.isFollowedByMe })

        Thread.sleep(500)
        send(ola, RequestProfileListPacket(UUID(0L, 0L), RequestProfileListPacket.ListType.DIRECTORY))
        val directory = last<ProfileListResponsePacket>(ola)!!.trainers
        // The directory lists Ned under his display name and leaves out the player who asked.
        assertTrue(directory.any { it.uuid == ned.uuid && it.effectiveDisplayName == "Neddy" } && directory.none { it.uuid == ola.uuid })

        // With custom names off, the same display name is not kept and slot -2 gives no favourite,
        // so Ned's profile returns an empty name and a null species; the flag is set back right
        // after.
        CobblemonSmartphone.config.social.allowCustomDisplayNames = false
        Thread.sleep(1000)
        send(ned, UpdateProfilePacket("Electric fan", favoritePartySlot = -2, displayName = "Neddy"))
        CobblemonSmartphone.config.social.allowCustomDisplayNames = true
        assertEquals("" to null, last<ProfileResponsePacket>(ned)!!.profile.let { it.displayName to it.favoriteSpecies })
    }

    @Test
    fun `a pinned post heads its author's profile until the author deletes it, and no one else may`() {
        val pam = Host.join("Pam", false)
        val quinn = Host.join("Quinn", false)
        send(pam, CreatePostPacket(1, "pin me"))
        // The post id is read from the server's SocialData, picking Pam's post among any others in
        // the feed.
        val post = SocialData.get(Host.server()).feed().first { it.authorUuid == pam.uuid }
        send(pam, PinPostPacket(post.id))
        // Pinning answers Pam with her profile showing the pin.
        assertEquals(post.id, last<ProfileResponsePacket>(pam)!!.profile.pinnedPostId)
        send(quinn, DeletePostPacket(post.id))
        // Quinn's delete is refused with a chat message keyed delete_post_denied.
        assertEquals("message.nbp.social.delete_post_denied", (Chat.lines(quinn.uuid).last().message as MutableComponent).key)
        send(pam, DeletePostPacket(post.id))
        // Pam's delete reaches Quinn as a feed update naming the deleted id.
        assertEquals(post.id, last<FeedPostUpdatePacket>(quinn)!!.deletedId)
        send(quinn, RequestProfilePacket(pam.uuid))
        // Afterwards the profile shows no pin (0) and no posts.
        assertEquals(0L to 0, last<ProfileResponsePacket>(quinn)!!.profile.let { it.pinnedPostId to it.postCount })
    }

    @Test
    fun `posts that are too long, empty, inside the cooldown or by a banned player are refused with their message`() {
        val ivy = Host.join("Ivy", false)
        // Pairs the last result status with the translation key of Ivy's last chat line; either is
        // null when absent, and the key is also null if the line is not a MutableComponent.
        fun post(text: String): Pair<Status?, String?> {
            send(ivy, CreatePostPacket(1, text))
            val key = (Chat.lines(ivy.uuid).lastOrNull()?.message as? MutableComponent)?.key
            return last<SocialMutationResultPacket>(ivy)?.status to key
        }
        // 300 characters is over the post limit; the exact limit is not asserted.
        assertEquals(Status.TOO_LONG to "message.nbp.social.post_too_long", post("x".repeat(300)))
        assertEquals(Status.EMPTY to "message.nbp.social.empty_post", post("  "))
        // The one accepted post starts the cooldown, so the next one comes back as COOLDOWN.
        assertEquals(Status.SUCCESS, post("hello").first)
        assertEquals(Status.COOLDOWN to "message.nbp.social.cooldown", post("again"))
        // The ban is set directly on the server's SocialData rather than by packet.
        SocialData.get(Host.server()).setPostBanned(ivy.uuid, true)
        assertEquals(Status.BANNED to "message.nbp.social.post_banned", post("banned"))
    }

    @Test
    fun `a reported post and comment alert the operators, and a muted author's posts leave the feed`() {
        val jon = Host.join("Jon", false)
        val kim = Host.join("Kim", false)
        // Permission level 4 makes Kim an operator, and the report alerts show up in her chat.
        Host.server().setPermission("Kim", 4)
        send(jon, CreatePostPacket(1, "buy my stuff"))
        val post = SocialData.get(Host.server()).feed().first { it.authorUuid == jon.uuid }
        send(kim, ReportContentPacket(ReportTargetType.POST, post.id, "spam"))
        // The alert text includes the report reason.
        assertTrue(Chat.texts(kim.uuid).any { "spam" in it })
        send(jon, AddCommentPacket(post.id, "call now"))
        val comment = SocialData.get(Host.server()).postById(post.id)!!.comments.single()
        Thread.sleep(1000)
        send(kim, ReportContentPacket(ReportTargetType.COMMENT, comment.id, "scam"))
        // A comment report's alert contains both the reason and the word comment.
        assertTrue(Chat.texts(kim.uuid).any { "scam" in it && "comment" in it })
        send(kim, MutePlayerPacket(jon.uuid, true))
        send(kim, RequestFeedPagePacket(0))
        // After Kim mutes Jon, the first feed page she requests holds none of his posts.
        assertTrue(last<FeedPagePacket>(kim)!!.posts.none { it.authorUuid == jon.uuid })
    }
}
