/*
 * Client-side receiver that hands each photo chunk packet to SocialPhotoClient.acceptDownload,
 * unmodified and one at a time; this handler keeps no buffer of its own.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient
import com.selvomex.cobblemon_smartphone.network.packet.SocialPhotoChunkPacket
import net.minecraft.client.Minecraft

object SocialPhotoChunkHandler : ClientNetworkPacketHandler<SocialPhotoChunkPacket> {
    override fun handle(packet: SocialPhotoChunkPacket, client: Minecraft) {
        SocialPhotoClient.acceptDownload(packet)
    }
}
