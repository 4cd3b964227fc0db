package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.FeedPagePacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestFeedPagePacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.social.SocialPost
import com.selvomex.cobblemon_smartphone.social.SocialPostView
import com.selvomex.cobblemon_smartphone.social.SocialTagHelper

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Handles paginated feed requests from the client.
 *
 * Security:
 * - Feature gate checked in [sendPage]; disabled → silenced.
 * - Rate-limited per player.
 * - Bounds-checked: beforeId ≤ 0 → no id cutoff; page size from config, clamped to 1..100.
 * - No raw persistence data exposed; only views.
 */
object RequestFeedPageHandler : ServerNetworkPacketHandler<RequestFeedPagePacket> {
    override fun handle(packet: RequestFeedPagePacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.FEED_PAGE)) return@execute
            sendPage(server, player, packet.beforeId, packet.followingOnly, packet.hashtag)
        }
    }

    /**
     * Shared implementation used by both initial load and follow-up pages.
     *
     * @param followingOnly When `true`, only posts from UUIDs the requesting player
     *   follows (plus their own posts) are included in the page.
     * @param hashtag Optional tag; a leading `#` is stripped. When non-null/non-blank,
     *   only posts carrying that hashtag are included.
     */
    fun sendPage(
        server: MinecraftServer,
        player: ServerPlayer,
        beforeId: Long,
        followingOnly: Boolean = false,
        hashtag: String? = null,
    ) {
        if (!CobblemonSmartphone.config.features.enableSocial) return
        // A feedPageSize of 0 becomes 1 and one of 500 becomes 100, so a page is never empty or
        // unbounded by config.
        val pageSize = CobblemonSmartphone.config.social.feedPageSize.coerceIn(1, 100)
        val data = SocialData.get(server)
        val allFeed: List<SocialPost> = data.feed(player.uuid)

        // Step 1 — following filter
        val afterFollowing = if (followingOnly) {
            // The player's own posts pass this filter even when they do not follow themselves.
            val profile = data.profileFor(player.uuid)
            allFeed.filter { post ->
                post.authorUuid in profile.following || post.authorUuid == player.uuid
            }
        } else allFeed

        // Step 2 — hashtag filter
        val afterHashtag = if (!hashtag.isNullOrBlank()) {
            // "#Shiny" and "Shiny" check the same tag. A "#" alone is not blank, so it gets here
            // and tests an empty tag.
            val cleanTag = hashtag.removePrefix("#").trim()
            afterFollowing.filter { post -> SocialTagHelper.hasHashtag(post.text, cleanTag) }
        } else afterFollowing

        // Step 3 — paginate
        val candidates = if (beforeId <= 0L) afterHashtag
                         else afterHashtag.filter { it.id < beforeId }

        // Pages take the leading posts of feed() in its own order. The beforeId cutoff assumes
        // that order follows id.
        val pageRaw  = candidates.take(pageSize)
        val views    = pageRaw.map { SocialPostView.of(it, player.uuid, server) }
        // With 30 candidates and a page size of 20, hasMore is true. With exactly 20, it is false.
        val hasMore  = candidates.size > pageRaw.size

        // The third value is true only for follow-up pages (beforeId > 0), so the client can tell
        // whether to append or replace.
        FeedPagePacket(views, hasMore, beforeId > 0L).sendToPlayer(player)
    }
}
