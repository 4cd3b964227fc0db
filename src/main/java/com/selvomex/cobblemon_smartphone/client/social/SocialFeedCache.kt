package com.selvomex.cobblemon_smartphone.client.social

import com.selvomex.cobblemon_smartphone.network.packet.RequestFeedPagePacket
import com.selvomex.cobblemon_smartphone.social.SocialPostView
import java.util.UUID

/**
 * Client-side cache of the Home feed. Posts are kept newest-first; older pages are appended
 * as the player scrolls.
 */
object SocialFeedCache {
    private val posts = mutableListOf<SocialPostView>()
    var hasMore: Boolean = false
        private set
    var loading: Boolean = false
        private set
    /** Client-local filter preference sent with the next Home feed request. */
    var followingOnly: Boolean = false
        private set
    /** Normalised optional hashtag filter; null means the unfiltered Home feed. */
    var hashtag: String? = null
        private set

    fun posts(): List<SocialPostView> = posts

    fun isEmpty(): Boolean = posts.isEmpty()

    fun setFilter(followingOnly: Boolean) {
        // Re-selecting the current filter returns early, so no request is sent and the loaded
        // pages are kept.
        if (this.followingOnly == followingOnly) return
        this.followingOnly = followingOnly
        // Posts from the previous filter must not mix with the new results, so the list is emptied
        // and paging stops until the first page of the new filter arrives.
        posts.clear()
        hasMore = false
        refresh()
    }

    fun setHashtag(tag: String?) {
        // A leading "#" is stripped and whitespace trimmed, so "#tag " and "tag" are the same
        // filter; a blank or "#"-only tag becomes null and clears the filter.
        val clean = tag?.removePrefix("#")?.trim()?.takeIf { it.isNotBlank() }
        if (hashtag == clean) return
        hashtag = clean
        posts.clear()
        hasMore = false
        refresh()
    }

    fun clearHashtag() = setHashtag(null)

    /** Replace (first page) or append (older page) with a server reply. */
    fun accept(page: List<SocialPostView>, hasMore: Boolean, append: Boolean) {
        if (append) {
            // Older pages can repeat posts already cached, for example after a new post shifts the
            // server's paging, so ids already present are skipped to avoid duplicate cards.
            val known = posts.mapTo(mutableSetOf()) { it.id }
            posts.addAll(page.filter { it.id !in known })
        } else {
            posts.clear()
            posts.addAll(page)
        }
        // Clearing loading here lets loadMore send the next request; a reply that never arrives
        // leaves loading stuck true.
        this.hasMore = hasMore
        loading = false
    }

    fun refresh() {
        loading = true
        // A beforeId of 0 asks for the newest page; the reply is expected with append false and
        // replaces the list.
        RequestFeedPagePacket(beforeId = 0L, followingOnly = followingOnly, hashtag = hashtag).sendToServer()
    }

    /** Requests the next older page; falls back to a full refresh when nothing is cached. */
    fun loadMore() {
        if (loading || !hasMore) return
        // When the list is empty there is no oldest id to page from, so the first page is
        // requested instead.
        val oldest = posts.lastOrNull()?.id ?: return refresh()
        loading = true
        RequestFeedPagePacket(beforeId = oldest, followingOnly = followingOnly, hashtag = hashtag).sendToServer()
    }

    /** Optimistic like toggle; returns the new liked state, or null if the post isn't cached. */
    fun toggleLikeLocally(postId: Long): Boolean? {
        val i = posts.indexOfFirst { it.id == postId }
        if (i == -1) return null
        val p = posts[i]
        val nowLiked = !p.likedByMe
        posts[i] = p.copy(
            likedByMe = nowLiked,
            likeCount = (p.likeCount + if (nowLiked) 1 else -1).coerceAtLeast(0),
        )
        return nowLiked
    }

    /**
     * Applies a post update: removes the post with [deletedId] when positive, then replaces the
     * cached copy of [post] or inserts it at the top.
     */
    fun applyUpdate(deletedId: Long, post: SocialPostView?) {
        if (deletedId > 0L) posts.removeAll { it.id == deletedId }
        if (post != null) {
            val i = posts.indexOfFirst { it.id == post.id }
            // A post not yet cached is taken as new and goes at the top to keep newest-first
            // order.
            if (i >= 0) posts[i] = post else posts.add(0, post)
        }
    }

    /** Updates the author name and status on locally loaded cards without refreshing the feed. */
    fun updateAuthorProfile(authorUuid: UUID, displayName: String, status: String) {
        posts.replaceAll { post ->
            if (post.authorUuid == authorUuid && (post.authorDisplayName != displayName || post.authorStatus != status)) {
                post.copy(authorDisplayName = displayName, authorStatus = status)
            } else {
                post
            }
        }
    }

    fun clear() {
        posts.clear()
        hasMore = false
        loading = false
        // The hashtag filter is not reset here, so it remains in place after clear.
        followingOnly = false
    }
}
