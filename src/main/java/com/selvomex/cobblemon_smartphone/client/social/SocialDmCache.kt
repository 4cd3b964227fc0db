package com.selvomex.cobblemon_smartphone.client.social

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.network.packet.MarkThreadReadPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestThreadListPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestThreadPagePacket
import com.selvomex.cobblemon_smartphone.social.DmMessage
import com.selvomex.cobblemon_smartphone.social.DmThreadSummary
import net.minecraft.client.Minecraft
import java.util.UUID

/**
 * Client-side cache of direct messages: the thread list (most recent first, paged by the last
 * message's time), the open thread's messages (oldest first, paged back by id) and the unread total
 * the server keeps. Opening a thread marks it read on the server.
 */
object SocialDmCache {
    private val threads = mutableListOf<DmThreadSummary>()
    private var hasMoreThreads = false
    var loading: Boolean = false
        private set

    private var unread = 0
    val unreadTotal: Int get() = unread

    var openThreadWith: UUID? = null
        private set
    var currentThreadName: String = ""
        private set
    private val messages = mutableListOf<DmMessage>()
    private var hasMoreMessages = false
    private var loadingMessages = false

    fun threads(): List<DmThreadSummary> = threads

    fun setUnreadTotal(total: Int) {
        // A negative total from the server shows as zero.
        unread = total.coerceAtLeast(0)
    }

    fun refreshThreads() {
        loading = true
        // The cursor 0 is also what a refresh sends, for the first page.
        RequestThreadListPacket(0L).sendToServer()
    }

    /** Asks for the threads older than the oldest shown. */
    fun loadMoreThreads() {
        if (loading || !hasMoreThreads) return
        // With no thread listed there is no cursor to page from, so the first page is asked for
        // instead.
        val oldest = threads.lastOrNull()?.lastTimestamp ?: return refreshThreads()
        loading = true
        RequestThreadListPacket(oldest).sendToServer()
    }

    fun acceptThreadList(page: List<DmThreadSummary>, hasMore: Boolean, append: Boolean) {
        if (!append) threads.clear()
        // A thread already listed keeps its place, so overlapping pages never list one twice.
        val known = threads.mapTo(mutableSetOf()) { it.otherUuid }
        threads.addAll(page.filter { it.otherUuid !in known })
        hasMoreThreads = hasMore
        loading = false
    }

    /** One thread changed: it replaces its line and moves to its place by time. */
    fun applySummary(summary: DmThreadSummary) {
        threads.removeAll { it.otherUuid == summary.otherUuid }
        // Goes ahead of the first older thread, after any of equal time; with none older it goes
        // last.
        val at = threads.indexOfFirst { it.lastTimestamp < summary.lastTimestamp }
        if (at < 0) threads.add(summary) else threads.add(at, summary)
    }

    fun messages(): List<DmMessage> = messages

    /** Loads the newest page of the thread with [uuid] and marks it read. */
    fun openThread(uuid: UUID, name: String) {
        openThreadWith = uuid
        currentThreadName = name
        messages.clear()
        hasMoreMessages = false
        loadingMessages = true
        RequestThreadPagePacket(uuid, 0L).sendToServer()
        MarkThreadReadPacket(uuid).sendToServer()
    }

    fun closeThread() {
        openThreadWith = null
        currentThreadName = ""
        messages.clear()
        hasMoreMessages = false
        loadingMessages = false
    }

    /** Asks for the messages before the oldest shown. */
    fun loadOlder() {
        val other = openThreadWith ?: return
        if (loadingMessages || !hasMoreMessages) return
        // The oldest message's id is the cursor; with no messages there is nothing to page back
        // from.
        val oldest = messages.firstOrNull()?.id ?: return
        loadingMessages = true
        RequestThreadPagePacket(other, oldest).sendToServer()
    }

    /** A page of the open thread: the newest page replaces, an older one goes in front. */
    fun acceptThreadPage(otherUuid: UUID, otherName: String, messages: List<DmMessage>, hasMore: Boolean, append: Boolean) {
        // A page for a thread closed or switched since the request is dropped.
        if (otherUuid != openThreadWith) return
        currentThreadName = otherName
        if (append) {
            val known = this.messages.mapTo(mutableSetOf()) { it.id }
            // Older messages go in front, keeping oldest first; ids already shown are skipped.
            this.messages.addAll(0, messages.filter { it.id !in known })
        } else {
            this.messages.clear()
            this.messages.addAll(messages)
        }
        hasMoreMessages = hasMore
        loadingMessages = false
    }

    /**
     * A message sent or received in the thread with [otherUuid]: shown when that thread is open
     * (and then read); otherwise a received one rings, unless alerts are off or the sender is muted.
     */
    fun acceptNewDm(otherUuid: UUID, otherName: String, message: DmMessage) {
        // Counts as the local player's own if the sender is not the other party, or if the thread
        // is with oneself.
        val mine = message.senderUuid != otherUuid || Minecraft.getInstance().player?.uuid == otherUuid
        if (otherUuid == openThreadWith) {
            if (messages.none { it.id == message.id }) messages.add(message)
            if (otherName.isNotBlank()) currentThreadName = otherName
            // The thread is on screen, so a received message is marked read at once.
            if (!mine) MarkThreadReadPacket(otherUuid).sendToServer()
            return
        }
        if (!mine && SocialMute.prefs.allowsDmAlert() && SocialMute.prefs.allowsSound() && !MutedPlayers.contains(otherUuid)) {
            Minecraft.getInstance().player?.playSound(CobblemonSounds.POKEDEX_OPEN, 0.35f, 1.8f)
        }
    }

    fun clear() {
        threads.clear()
        hasMoreThreads = false
        loading = false
        unread = 0
        // Also resets the open thread and its paging.
        closeThread()
    }
}
