/*
 * Server handler that records a player's poll vote and, when votePoll accepts it, pushes the
 * updated post to every online player. It runs on the server thread and uses the LIKE rate-limit
 * action rather than one of its own.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.FeedPostUpdatePacket
import com.selvomex.cobblemon_smartphone.network.packet.VotePollPacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.social.SocialPostView
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object VotePollHandler : ServerNetworkPacketHandler<VotePollPacket> {
    override fun handle(packet: VotePollPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.LIKE)) return@execute

            val data = SocialData.get(server)
            // Players banned from posting are also refused here, so they cannot vote.
            if (data.isPostBanned(player.uuid)) return@execute

            if (data.votePoll(packet.postId, player.uuid, packet.optionIndex)) {
                val post = data.postById(packet.postId) ?: return@execute
                // Each viewer gets a view built with that viewer's own UUID. The leading 0L is the
                // same for everyone.
                server.playerList.players.forEach { viewer ->
                    FeedPostUpdatePacket(0L, SocialPostView.of(post, viewer.uuid, server)).sendToPlayer(viewer)
                }
            }
        }
    }
}
