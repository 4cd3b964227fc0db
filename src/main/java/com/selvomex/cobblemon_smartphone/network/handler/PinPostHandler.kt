/*
 * Handles pin toggles on the server thread, gated by the social feature flag and the per-player
 * limiter, and answers a change with the player's refreshed own profile.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.PinPostPacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/** A player pins one of their posts on their profile, or unpins it; their profile is sent back. */
object PinPostHandler : ServerNetworkPacketHandler<PinPostPacket> {
    override fun handle(packet: PinPostPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            // Counted under the profile-update action, and only after the feature check, so a
            // disabled feature uses up no allowance.
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.UPDATE_PROFILE)) return@execute
            // A null from the toggle stops here with no reply sent.
            SocialData.get(server).togglePin(player.uuid, packet.postId) ?: return@execute
            RequestProfileHandler.sendProfileResponse(server, player, player.uuid)
        }
    }
}
