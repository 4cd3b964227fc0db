/*
 * Runs one end-to-end scenario across a server restart. Alice's client creates a poll post with a
 * hashtag, Bob's like, comment and vote are injected as packets from his uuid, and Alice's caches
 * are checked for the notifications. Before the stop Alice marks all read, turns like
 * notifications off and mutes Bob. After restarting the same world and refreshing, the test
 * expects read flags, preferences, the mute and the post's counts to be intact.
 */
package com.selvomex.cobblemon_smartphone.social

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.social.MutedPlayers
import com.selvomex.cobblemon_smartphone.client.social.SocialFeedCache
import com.selvomex.cobblemon_smartphone.client.social.SocialMute
import com.selvomex.cobblemon_smartphone.client.social.SocialMutationState
import com.selvomex.cobblemon_smartphone.client.social.SocialNotificationCache
import com.selvomex.cobblemon_smartphone.network.packet.AddCommentPacket
import com.selvomex.cobblemon_smartphone.network.packet.CreatePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.FeedPostUpdatePacket
import com.selvomex.cobblemon_smartphone.network.packet.LikePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.MutePlayerPacket
import com.selvomex.cobblemon_smartphone.network.packet.SaveSocialMutePacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket.Status
import com.selvomex.cobblemon_smartphone.network.packet.VotePollPacket
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.Network

/** Alice (with the client) posts a poll; Bob (another player's client) answers it. */
class SocialFeedJobTest {
    @Test
    fun `a poll is liked, commented and voted by another player, its author is told and reads it, and all survive a restart with the author's mutes and preferences`() {
        TestGame.start("Alice")
        val bob = Host.join("Bob", false)
        // The request id ties the server's result back to this create call through consume.
        val request = SocialMutationState.nextRequestId()
        CreatePostPacket(request, "Pick one #kanto", pollQuestion = "Starter?", pollOptions = listOf("Bulbasaur", "Charmander")).sendToServer()
        Host.tick(2)
        assertEquals(Status.SUCCESS, SocialMutationState.consume(request))

        // Bob received exactly one feed update, the new post, which supplies its id.
        val post = Network.received(bob).filterIsInstance<FeedPostUpdatePacket>().single().post!!
        Network.sendToServerAs(bob.uuid, LikePostPacket(post.id, true))
        Network.sendToServerAs(bob.uuid, AddCommentPacket(post.id, "Charmander!"))
        Host.tick()
        Thread.sleep(250)
        Network.sendToServerAs(bob.uuid, VotePollPacket(post.id, 1))
        Host.tick(2)
        // Newest first, so the comment comes before the like; the vote added no notification,
        // leaving two.
        assertEquals(listOf(SocialNotificationType.COMMENT, SocialNotificationType.LIKE), SocialNotificationCache.notifications().map { it.type })
        assertEquals(2, SocialNotificationCache.unreadCount)
        SocialNotificationCache.markAllRead()
        SaveSocialMutePacket(SocialNotificationPrefs(likes = false)).sendToServer()
        MutePlayerPacket(bob.uuid, true).sendToServer()
        Host.tick(2)

        Host.stopServer()
        assertTrue(SocialNotificationCache.notifications().isEmpty(), "the logout handler forgets them")
        // Restarts on the same world so saved social data loads back, then TestGame.start brings
        // Alice's client in again.
        Host.startServer("world")
        TestGame.start("Alice")
        SocialNotificationCache.refresh()
        // The leading # is dropped: the cache keeps kanto.
        SocialFeedCache.setHashtag("#kanto")
        Host.tick(2)
        assertEquals("kanto", SocialFeedCache.hashtag)
        assertEquals(listOf(true, true), SocialNotificationCache.notifications().map { it.read })
        assertEquals(false to true, SocialMute.prefs.likes to MutedPlayers.contains(bob.uuid))
        val again = SocialFeedCache.posts().single()
        // One like, one comment, and vote counts [0, 1] because Bob voted for option 1,
        // Charmander.
        assertEquals(Triple(1, 1, listOf(0, 1)), Triple(again.likeCount, again.commentCount, again.poll!!.voteCounts))
    }
}
