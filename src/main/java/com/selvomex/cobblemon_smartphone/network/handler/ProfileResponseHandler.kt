/*
 * Client side of a single profile fetch: the received profile and its posts are handed to the
 * client profile cache in one call, unchanged.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialProfileCache
import com.selvomex.cobblemon_smartphone.network.packet.ProfileResponsePacket
import net.minecraft.client.Minecraft

/** A profile and its posts go to the client's profile cache. */
object ProfileResponseHandler : ClientNetworkPacketHandler<ProfileResponsePacket> {
    override fun handle(packet: ProfileResponsePacket, client: Minecraft) {
        SocialProfileCache.accept(packet.profile, packet.posts)
    }
}
