/*
 * Keeps client-side copies of social profiles, their posts and trainer lists, and sends the
 * packets that ask the server for them. request and requestList mark a key as loading and send a
 * packet. accept and acceptList clear that mark and store the reply, and accept also calls the one
 * listener registered for that profile. applyPostUpdate and toggleLikeLocally change cached posts
 * by swapping in new lists. All state sits in concurrent maps shared by every call, and clear
 * empties all of it.
 */
package com.selvomex.cobblemon_smartphone.client.social

import com.selvomex.cobblemon_smartphone.network.packet.RequestProfileListPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestProfilePacket
import com.selvomex.cobblemon_smartphone.social.SocialPostView
import com.selvomex.cobblemon_smartphone.social.SocialProfileView
import com.selvomex.cobblemon_smartphone.social.SocialTrainerSummary
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Caché de perfiles sociales en cliente + helper para pedir al servidor.
 * Listeners se notifican cuando el servidor responde.
 */
object SocialProfileCache {
    /**
     * Cache key for trainer lists. Every DIRECTORY list maps to directoryUuid, so the directory
     * has one entry whatever target uuid is passed.
     */
    private data class ListKey(val uuid: UUID, val type: RequestProfileListPacket.ListType)

    private val profiles = ConcurrentHashMap<UUID, SocialProfileView>()
    private val postsByProfile = ConcurrentHashMap<UUID, List<SocialPostView>>()
    /**
     * Holds one listener per profile uuid; registering again replaces the earlier one.
     */
    private val listeners = ConcurrentHashMap<UUID, (SocialProfileView, List<SocialPostView>) -> Unit>()
    /**
     * A uuid leaves this set only through accept or clear, so a request that gets no reply stays
     * loading.
     */
    private val loading = ConcurrentHashMap.newKeySet<UUID>()
    private val trainerLists = ConcurrentHashMap<ListKey, List<SocialTrainerSummary>>()
    private val loadingLists = ConcurrentHashMap.newKeySet<ListKey>()
    /**
     * Shared key uuid for every DIRECTORY list.
     */
    private val directoryUuid = UUID(0L, 0L)

    fun getProfile(uuid: UUID): SocialProfileView? = profiles[uuid]
    fun getPosts(uuid: UUID): List<SocialPostView> = postsByProfile[uuid].orEmpty()
    fun isLoading(uuid: UUID): Boolean = loading.contains(uuid)

    fun request(uuid: UUID) {
        loading.add(uuid)
        RequestProfilePacket(uuid).sendToServer()
    }

    /**
     * The listener gets the same profile and posts that were just stored.
     */
    fun accept(profile: SocialProfileView, posts: List<SocialPostView>) {
        loading.remove(profile.uuid)
        profiles[profile.uuid] = profile
        postsByProfile[profile.uuid] = posts
        listeners[profile.uuid]?.invoke(profile, posts)
    }

    /**
     * Aplica un borrado y/o una edición de post al caché local.
     * Al borrar, descuenta el post del perfil y quita el fijado si era ese post.
     */
    fun applyPostUpdate(deletedId: Long, post: SocialPostView?) {
        // Borrar
        if (deletedId > 0) {
            // Loops over a copy of the keys because the map is written during the loop. Every
            // owner is checked because only the post id is known. Example: posts [3, 7], deletedId
            // 7 gives [3], postCount 5 becomes 4, and a pin on 7 becomes 0.
            for (ownerUuid in postsByProfile.keys.toList()) {
                val current = postsByProfile[ownerUuid] ?: continue
                val filtered = current.filterNot { it.id == deletedId }
                if (filtered.size != current.size) {
                    postsByProfile[ownerUuid] = filtered
                    profiles[ownerUuid]?.let { p ->
                        profiles[ownerUuid] = p.copy(postCount = (p.postCount - 1).coerceAtLeast(0),
                            pinnedPostId = if (p.pinnedPostId == deletedId) 0L else p.pinnedPostId)
                    }
                }
            }
        }
        // Editar
        if (post != null) {
            // An edit only replaces a post already cached. If the author has no cached list, the
            // method returns; if the id is not found, nothing changes.
            val current = postsByProfile[post.authorUuid] ?: return
            val idx = current.indexOfFirst { it.id == post.id }
            if (idx >= 0) {
                postsByProfile[post.authorUuid] = current.toMutableList().apply { set(idx, post) }
            }
        }
    }

    /**
     * Actualiza el caché local del toggle de like sin esperar al server (UI optimista).
     * Devuelve el estado nuevo ("me gusta" = true) o null si el post no está cacheado.
     */
    fun toggleLikeLocally(authorUuid: UUID, postId: Long): Boolean? {
        // Returns null when the author or the post is not cached. Example: likedByMe false and
        // likeCount 2 become true and 3; the count never drops below 0.
        val current = postsByProfile[authorUuid] ?: return null
        val idx = current.indexOfFirst { it.id == postId }
        if (idx < 0) return null
        val post = current[idx]
        val nowLiked = !post.likedByMe
        val updated = current.toMutableList().apply {
            set(idx, post.copy(
                likedByMe = nowLiked,
                likeCount = (post.likeCount + if (nowLiked) 1 else -1).coerceAtLeast(0),
            ))
        }
        postsByProfile[authorUuid] = updated
        return nowLiked
    }

    fun requestList(targetUuid: UUID, type: RequestProfileListPacket.ListType) {
        // Only the cache key is normalised; the packet still carries the caller's targetUuid.
        val key = ListKey(if (type == RequestProfileListPacket.ListType.DIRECTORY) directoryUuid else targetUuid, type)
        loadingLists.add(key)
        RequestProfileListPacket(targetUuid, type).sendToServer()
    }

    fun requestDirectory() {
        requestList(directoryUuid, RequestProfileListPacket.ListType.DIRECTORY)
    }

    /**
     * Stores the list under the same normalised key that requestList marked as loading, which
     * clears that mark.
     */
    fun acceptList(targetUuid: UUID, type: RequestProfileListPacket.ListType, trainers: List<SocialTrainerSummary>) {
        val key = ListKey(if (type == RequestProfileListPacket.ListType.DIRECTORY) directoryUuid else targetUuid, type)
        loadingLists.remove(key)
        trainerLists[key] = trainers
    }

    /**
     * Returns an empty list until a reply has been stored.
     */
    fun getList(targetUuid: UUID, type: RequestProfileListPacket.ListType): List<SocialTrainerSummary> {
        val key = ListKey(if (type == RequestProfileListPacket.ListType.DIRECTORY) directoryUuid else targetUuid, type)
        return trainerLists[key].orEmpty()
    }

    fun getDirectory(): List<SocialTrainerSummary> = getList(directoryUuid, RequestProfileListPacket.ListType.DIRECTORY)

    fun isListLoading(targetUuid: UUID, type: RequestProfileListPacket.ListType): Boolean {
        val key = ListKey(if (type == RequestProfileListPacket.ListType.DIRECTORY) directoryUuid else targetUuid, type)
        return loadingLists.contains(key)
    }

    fun isDirectoryLoading(): Boolean = isListLoading(directoryUuid, RequestProfileListPacket.ListType.DIRECTORY)

    fun registerListener(uuid: UUID, listener: (SocialProfileView, List<SocialPostView>) -> Unit) {
        listeners[uuid] = listener
    }

    fun unregisterListener(uuid: UUID) {
        listeners.remove(uuid)
    }

    /**
     * Listeners are removed too, so screens must register again after this.
     */
    fun clear() {
        profiles.clear()
        postsByProfile.clear()
        listeners.clear()
        loading.clear()
        trainerLists.clear()
        loadingLists.clear()
    }
}
