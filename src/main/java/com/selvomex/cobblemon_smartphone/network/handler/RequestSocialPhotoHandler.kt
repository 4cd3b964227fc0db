/*
 * Serves a request for one social photo: on the server thread, and only while the social feature
 * is enabled, it passes the requesting player and photo id to SocialPhotoManager.send.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.RequestSocialPhotoPacket
import com.selvomex.cobblemon_smartphone.social.SocialPhotoManager
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object RequestSocialPhotoHandler : ServerNetworkPacketHandler<RequestSocialPhotoPacket> {
    override fun handle(packet: RequestSocialPhotoPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            // No rate limiter is checked in this handler, unlike the profile list handler.
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            SocialPhotoManager.send(server, player, packet.photoId)
        }
    }
}
