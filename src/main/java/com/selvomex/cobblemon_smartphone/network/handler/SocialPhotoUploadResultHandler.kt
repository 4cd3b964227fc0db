/*
 * Client-side receiver that hands the server's answer to a photo upload to
 * SocialPhotoClient.acceptUploadResult, the same object that SocialPhotoChunkHandler feeds with
 * downloaded chunks.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient
import com.selvomex.cobblemon_smartphone.network.packet.SocialPhotoUploadResultPacket
import net.minecraft.client.Minecraft

object SocialPhotoUploadResultHandler : ClientNetworkPacketHandler<SocialPhotoUploadResultPacket> {
    override fun handle(packet: SocialPhotoUploadResultPacket, client: Minecraft) {
        SocialPhotoClient.acceptUploadResult(packet)
    }
}
