/*
 * Sends a viewer one player's social profile together with that player's posts. The packet handler
 * defers to the server thread and applies the social feature switch and rate limit before calling
 * sendProfileResponse, which is public and takes the viewer and target directly. That method
 * resolves a display name, may correct the stored profile name and mark the data dirty, orders
 * posts with any pinned one first, and sends at most 100 post views alongside the profile view.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.ProfileResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestProfilePacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.social.SocialPostView
import com.selvomex.cobblemon_smartphone.social.SocialProfile
import com.selvomex.cobblemon_smartphone.social.SocialProfileView
import java.util.UUID
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object RequestProfileHandler : ServerNetworkPacketHandler<RequestProfilePacket> {

    /**
     * Caps only the post views sent; the profile's post count is taken from all of the target's
     * posts.
     */
    private const val MAX_PROFILE_POSTS = 100

    override fun handle(packet: RequestProfilePacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.REQUEST_PROFILE)) return@execute
            sendProfileResponse(server, player, packet.targetUuid)
        }
    }

    fun sendProfileResponse(server: MinecraftServer, viewer: ServerPlayer, targetUuid: UUID) {
        val data = SocialData.get(server)

        // Look up the display name: online player first, then global profile cache (works for
        // offline players), then fall back to any cached post by this author.
        val onlinePlayer = server.playerList.getPlayer(targetUuid)
        // The empty string is the final fallback, so fallbackName is never null.
        val fallbackName = onlinePlayer?.gameProfile?.name
            ?: server.profileCache?.get(targetUuid)?.orElse(null)?.name
            ?: data.feed().firstOrNull { it.authorUuid == targetUuid }?.authorName
            ?: ""

        val existing = data.findProfile(targetUuid)
        // Unknown UUIDs get a transient profile that is not stored.
        val profile = existing ?: SocialProfile(targetUuid, fallbackName)

        // Update name if player is online but stored name is stale.
        if (existing != null && onlinePlayer != null &&
            existing.name != onlinePlayer.gameProfile.name
        ) {
            // The online name always replaces a differing stored name; the else branch fills a
            // blank stored name from the fallback only when the player is offline or the names
            // already match. Transient, unstored profiles are never renamed or saved.
            existing.name = onlinePlayer.gameProfile.name
            data.setDirty()
        } else if (existing != null &&
            existing.name.isBlank() &&
            fallbackName.isNotBlank()
        ) {
            existing.name = fallbackName
            data.setDirty()
        }

        val allUserPosts = data.feed().filter { it.authorUuid == targetUuid }

        // Pinned post: pull it to the front if it belongs to this user.
        val pinnedId = profile.pinnedPostId
        // Example: feed posts 5, 4, 3 with pinned id 3 become 3, 5, 4; a pinned id of 0, or one
        // not among this user's posts, keeps feed order.
        val orderedPosts = if (pinnedId > 0L) {
            val pinned = allUserPosts.firstOrNull { it.id == pinnedId }
            if (pinned != null) listOf(pinned) + allUserPosts.filter { it.id != pinnedId }
            else allUserPosts
        } else {
            allUserPosts
        }

        val postViews = orderedPosts.take(MAX_PROFILE_POSTS).map { post ->
            SocialPostView.of(post, viewer.uuid, server)
        }
        val profileView = SocialProfileView.of(
            profile,
            viewer.uuid,
            allUserPosts.size,
            onlinePlayer != null,
            server
        )
        ProfileResponsePacket(profileView, postViews).sendToPlayer(viewer)
    }
}
