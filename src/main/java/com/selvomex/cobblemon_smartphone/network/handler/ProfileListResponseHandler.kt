/*
 * Client side of profile lists: passes each received list straight into the client profile cache.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialProfileCache
import com.selvomex.cobblemon_smartphone.network.packet.ProfileListResponsePacket
import net.minecraft.client.Minecraft

/** A followers, following or directory list goes to the client's profile cache. */
object ProfileListResponseHandler : ClientNetworkPacketHandler<ProfileListResponsePacket> {
    override fun handle(packet: ProfileListResponsePacket, client: Minecraft) {
        // Stored by the target player and list type, with the trainers exactly as sent.
        SocialProfileCache.acceptList(packet.targetUuid, packet.listType, packet.trainers)
    }
}
