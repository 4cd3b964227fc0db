/*
 * Client-side cache of comments per post id: request marks a post as loading and asks the server,
 * and accept stores the reply, clears the flag and notifies that post's listener.
 */
package com.selvomex.cobblemon_smartphone.client.social

import com.selvomex.cobblemon_smartphone.network.packet.RequestCommentsPacket
import com.selvomex.cobblemon_smartphone.social.SocialCommentView

object SocialCommentCache {
    private val commentsByPost: MutableMap<Long, MutableList<SocialCommentView>> = mutableMapOf()
    /**
     * One listener per post; registering again replaces the earlier one.
     */
    private val listeners: MutableMap<Long, (List<SocialCommentView>) -> Unit> = mutableMapOf()
    private val loading: MutableSet<Long> = mutableSetOf()

    fun commentsFor(postId: Long): List<SocialCommentView> = commentsByPost[postId].orEmpty()

    fun isLoading(postId: Long): Boolean = postId in loading

    fun request(postId: Long) {
        // The flag stays set until accept runs for this post; calling again sends another packet.
        loading.add(postId)
        RequestCommentsPacket(postId).sendToServer()
    }

    fun accept(postId: Long, comments: List<SocialCommentView>) {
        loading.remove(postId)
        // Stores a copy, so later changes to the passed list don't reach the cache.
        commentsByPost[postId] = comments.toMutableList()
        listeners[postId]?.invoke(comments)
    }

    fun registerListener(postId: Long, listener: (List<SocialCommentView>) -> Unit) {
        listeners[postId] = listener
    }

    fun unregisterListener(postId: Long) {
        listeners.remove(postId)
    }

    fun clear() {
        commentsByPost.clear()
        listeners.clear()
        loading.clear()
    }
}
