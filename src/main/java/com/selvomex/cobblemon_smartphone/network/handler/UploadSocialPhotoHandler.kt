/*
 * Server handler that hands one chunk of a social photo upload (photo id, declared total size,
 * byte offset and bytes) to SocialPhotoManager.acceptChunk. The hand-off is queued on the server
 * thread and dropped when the social feature is disabled. This handler does not itself check the
 * offset or the size.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.UploadSocialPhotoPacket
import com.selvomex.cobblemon_smartphone.social.SocialPhotoManager
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object UploadSocialPhotoHandler : ServerNetworkPacketHandler<UploadSocialPhotoPacket> {
    override fun handle(packet: UploadSocialPhotoPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            SocialPhotoManager.acceptChunk(
                server = server,
                player = player,
                photoId = packet.photoId,
                totalBytes = packet.totalBytes,
                offset = packet.offset,
                data = packet.data
            )
        }
    }
}
