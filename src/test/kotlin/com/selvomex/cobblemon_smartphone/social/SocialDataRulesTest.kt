/*
 * Unit tests of SocialData's rules with no running game: posts, comments, likes, polls, follows,
 * mutes, notifications, pins and direct-message threads. Most tests round-trip the data through
 * save and load with reload and assert that ids, flags and read state outlast it. Three random
 * players a, b and c, new for each test instance, take the roles of author, reader and third
 * party.
 */
package com.selvomex.cobblemon_smartphone.social

import net.minecraft.core.RegistryAccess
import net.minecraft.nbt.CompoundTag
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class SocialDataRulesTest {
    private val a = UUID.randomUUID()
    private val b = UUID.randomUUID()
    private val c = UUID.randomUUID()

    /**
     * Saves into a fresh CompoundTag with the empty registry access and loads a new SocialData
     * from it, so the asserts that follow see only what the saved form kept.
     */
    private fun reload(data: SocialData) = SocialData.load(data.save(CompoundTag(), RegistryAccess.EMPTY))

    @Test
    fun `ids keep rising after a reload and empty or broken posts are refused`() {
        val data = SocialData()
        // The first post's id is the baseline that ids after the reload must exceed.
        val first = data.addPost(a, "A", "one", null)!!
        // Whitespace-only text with no poll gives null.
        assertNull(data.addPost(a, "A", "   ", null))
        // A poll with one option and one with five are both refused, while the two-option poll in
        // the next test is accepted.
        assertNull(data.addPost(a, "A", "", null, poll = SocialPoll("Q?", listOf("only one"))))
        assertNull(data.addPost(a, "A", "", null, poll = SocialPoll("Q?", List(5) { "o$it" })))
        val comment = data.addComment(first.id, b, "B", "nice")!!
        val again = reload(data)
        val second = again.addPost(b, "B", "two", null)!!
        // A post made after the reload still gets a larger id than the first, so the id counter is
        // saved and restored.
        assertTrue(second.id > first.id)
        assertTrue(again.addComment(second.id, a, "A", "hi")!!.id > comment.id)
        // feed lists the newest post first.
        assertEquals(listOf(second.id, first.id), again.feed().map { it.id })
        assertEquals("nice", again.commentById(comment.id)?.text)
    }

    @Test
    fun `likes and poll votes change only once and survive a reload`() {
        val data = SocialData()
        val post = data.addPost(a, "A", "", null, poll = SocialPoll("Best?", listOf("x", "y")))!!
        // setLike and votePoll return true only when something changes: a repeated like or vote
        // returns false, option 7 of two is refused, and switching from option 1 to 0 counts as a
        // change.
        assertTrue(data.setLike(post.id, b, true))
        assertFalse(data.setLike(post.id, b, true))
        assertTrue(data.votePoll(post.id, b, 1))
        assertFalse(data.votePoll(post.id, b, 1))
        assertFalse(data.votePoll(post.id, b, 7))
        assertTrue(data.votePoll(post.id, b, 0))
        val again = reload(data).postById(post.id)!!
        assertTrue(again.isLikedBy(b))
        assertEquals(0, again.poll!!.getVotedOption(b))
        // The switch replaced b's vote rather than adding one, so the total stays 1.
        assertEquals(1, again.poll!!.getTotalVotes())
    }

    @Test
    fun `follows are kept on both sides and mutual only when both follow`() {
        val data = SocialData()
        // toggleFollow returns the new state: true as a starts following b.
        assertTrue(data.toggleFollow(a, "A", b, "B"))
        assertFalse(data.isMutualFollow(a, b))
        assertTrue(data.toggleFollow(b, "B", a, "A"))
        assertTrue(data.isMutualFollow(b, a))
        // b's followers mirror a's following.
        assertEquals(setOf(a), data.findProfile(b)!!.followers)
        assertFalse(data.toggleFollow(a, "A", b, "B"))
        assertEquals(emptySet<UUID>(), data.findProfile(b)!!.followers)
        assertEquals(emptySet<UUID>(), data.findProfile(a)!!.following)
        // Following oneself returns false.
        assertFalse(data.toggleFollow(a, "A", a, "A"))
    }

    @Test
    fun `muting hides posts and notifications and preferences turn types off`() {
        val data = SocialData()
        data.addPost(b, "B", "from b", null)
        data.addPost(c, "C", "from c", null)
        // a mutes b; the mute survives the reload and filters only a's feed, not c's.
        data.setMuted(a, b, true)
        val again = reload(data)
        assertEquals(listOf("from c"), again.feed(a).map { it.text })
        assertEquals(2, again.feed(c).size)
        // A notification to a from muted b is dropped and addNotification returns null.
        assertNull(again.addNotification(a, b, "B", SocialNotificationType.LIKE))
        // With likes off in a's preferences, a LIKE from c is dropped while a FOLLOW still gets
        // through.
        again.setNotificationPrefs(a, SocialNotificationPrefs(likes = false))
        assertNull(again.addNotification(a, c, "C", SocialNotificationType.LIKE))
        assertTrue(again.addNotification(a, c, "C", SocialNotificationType.FOLLOW) != null)
        again.setMuted(a, b, false)
        assertEquals(2, again.feed(a).size)
    }

    @Test
    fun `notifications keep the newest hundred and are marked read one or all`() {
        val data = SocialData()
        // 105 notifications for a; only the newest MAX_NOTIFICATIONS are kept, newest first, so
        // n105 heads the list.
        val ids = (1..105).map { data.addNotification(a, b, "B", SocialNotificationType.COMMENT, message = "n$it")!!.id }
        val list = data.notificationsFor(a)
        assertEquals(SocialData.MAX_NOTIFICATIONS, list.size)
        assertEquals("n105", list.first().message)
        assertTrue(data.markNotificationRead(a, ids.last()))
        assertEquals(1, data.notificationsFor(a).count { it.read })
        // Id 0 marks all of a's notifications read; a second call has nothing left to change and
        // returns false.
        assertTrue(data.markNotificationRead(a, 0))
        assertFalse(data.markNotificationRead(a, 0))
        assertTrue(reload(data).notificationsFor(a).all { it.read })
    }

    @Test
    fun `a pin is the author's own and goes with the post`() {
        val data = SocialData()
        val post = data.addPost(a, "A", "pin me", null)!!
        // Only the author may pin: b's attempt returns null, a's returns true.
        assertNull(data.togglePin(b, post.id))
        assertEquals(true, data.togglePin(a, post.id))
        assertEquals(post.id, data.findProfile(a)!!.pinnedPostId)
        data.removePost(post.id)
        // Removing the post clears the author's pin back to 0.
        assertEquals(0L, data.findProfile(a)!!.pinnedPostId)
    }

    @Test
    fun `threads count what each player has not read, and a muted sender's messages never count`() {
        val data = SocialData()
        data.sendDm(a, "A", b, "B", "hi")
        data.sendDm(a, "A", b, "B", "there")
        // Unread counts are per reader and sender: b has 2 from a, a has none from b.
        assertEquals(2, data.unreadCount(b, a))
        assertEquals(0, data.unreadCount(a, b))
        data.sendDm(c, "C", b, "B", "yo")
        assertEquals(3, data.unreadTotal(b))
        assertTrue(data.markThreadRead(b, a))
        assertFalse(data.markThreadRead(b, a))
        // After b marks a's thread read, only c's message counts, giving 1 after the reload.
        assertEquals(1, reload(data).unreadTotal(b))
        data.setMuted(b, c, true)
        // While c is muted, c's new message is not counted and the total drops to 0; unmuting
        // counts both of c's messages again.
        data.sendDm(c, "C", b, "B", "again")
        assertEquals(0, data.unreadTotal(b))
        data.setMuted(b, c, false)
        assertEquals(2, data.unreadCount(b, c))
        assertNull(data.sendDm(a, "A", b, "B", "  "))
        // Threads are ordered by latest message, so c's thread comes first; other(b) gives the
        // participant who is not b.
        assertEquals(listOf(c, a), data.threadsFor(b).map { it.key.other(b) })
        // The lookup puts b first although a sent the messages.
        assertEquals(listOf("hi", "there"), data.thread(ThreadKey.of(b, a))!!.messages.map { it.text })
    }
}
