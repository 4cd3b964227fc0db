/*
 * Answers a player's request for a followers, following or directory list of trainer summaries and
 * sends the result back as a ProfileListResponsePacket. handle first checks the social feature
 * flag and the rate limiter, then gathers candidate UUIDs for the requested list type. It turns
 * each UUID into a summary through buildSummary, sorts online trainers first and then by lowercase
 * name, and keeps at most 200. buildSummary also writes an online player's current name into their
 * stored profile and marks SocialData dirty.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.ProfileListResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestProfileListPacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.social.SocialProfile
import com.selvomex.cobblemon_smartphone.social.SocialTrainerSummary
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import java.util.UUID

object RequestProfileListHandler : ServerNetworkPacketHandler<RequestProfileListPacket> {
    private const val MAX_LIST_RESULTS = 200

    override fun handle(packet: RequestProfileListPacket, server: MinecraftServer, player: ServerPlayer) {
        // The work is queued onto the server thread, so SocialData and the player list are read
        // and changed there.
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            // A disabled feature or a rate-limited request returns without sending anything, so
            // the client gets no response at all.
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.REQUEST_PROFILE_LIST)) return@execute

            val data = SocialData.get(server)
            // Built once per request, so every buildSummary call sees the same online set and
            // looks players up by UUID.
            val online = server.playerList.players.associateBy { it.uuid }

            val summaries = when (packet.listType) {
                // An unknown target UUID gives null, and orEmpty turns it into an empty list, so
                // an empty response is still sent.
                RequestProfileListPacket.ListType.FOLLOWERS -> data.findProfile(packet.targetUuid)
                    ?.followers
                    .orEmpty()
                    .mapNotNull { buildSummary(server, data, online, it, player.uuid) }
                    .sortedWith(compareByDescending<SocialTrainerSummary> { it.isOnline }.thenBy { it.effectiveDisplayName.lowercase() })
                    .take(MAX_LIST_RESULTS)

                RequestProfileListPacket.ListType.FOLLOWING -> data.findProfile(packet.targetUuid)
                    ?.following
                    .orEmpty()
                    .mapNotNull { buildSummary(server, data, online, it, player.uuid) }
                    .sortedWith(compareByDescending<SocialTrainerSummary> { it.isOnline }.thenBy { it.effectiveDisplayName.lowercase() })
                    .take(MAX_LIST_RESULTS)

                RequestProfileListPacket.ListType.DIRECTORY -> {
                    // The linked set removes UUIDs that are both online and stored, and keeps
                    // online players ahead of stored profiles in insertion order.
                    val merged = linkedSetOf<UUID>()
                    online.keys.forEach { if (it != player.uuid) merged.add(it) }
                    data.allProfiles().forEach { profile ->
                        if (profile.uuid != player.uuid && profile.name.isNotBlank()) {
                            merged.add(profile.uuid)
                        }
                    }

                    merged
                        .mapNotNull { uuid -> buildSummary(server, data, online, uuid, player.uuid) }
                        .sortedWith(compareByDescending<SocialTrainerSummary> { it.isOnline }.thenBy { it.effectiveDisplayName.lowercase() })
                        .take(MAX_LIST_RESULTS)
                }
            }

            ProfileListResponsePacket(packet.targetUuid, packet.listType, summaries).sendToPlayer(player)
        }
    }

    /**
     * Returns null when no name is found from any source, and callers drop such entries through
     * mapNotNull.
     */
    private fun buildSummary(
        server: MinecraftServer,
        data: SocialData,
        onlinePlayers: Map<UUID, ServerPlayer>,
        uuid: UUID,
        viewerUuid: UUID
    ): SocialTrainerSummary? {
        val online = onlinePlayers[uuid]
        val cached = data.findProfile(uuid)

        // Name comes from the online player, then the stored profile, then the server's profile cache
        val name = online?.gameProfile?.name
            ?: cached?.name?.takeIf { it.isNotBlank() }
            ?: server.profileCache?.get(uuid)?.orElse(null)?.name
            ?: return null

        // A player with no stored profile gets a temporary profile that is never added to
        // SocialData.
        val profile = cached ?: SocialProfile(uuid = uuid, name = name)
        // A rename seen on an online player updates the stored name, and setDirty marks the data
        // so the change is saved.
        if (cached != null && online != null && cached.name != online.gameProfile.name) {
            cached.name = online.gameProfile.name
            data.setDirty()
        }

        return SocialTrainerSummary.of(
            profile = profile,
            viewerUuid = viewerUuid,
            isOnline = online != null,
            server = server
        )
    }
}
