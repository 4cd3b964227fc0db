package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.network.packet.NewDmPacket
import net.minecraft.client.Minecraft

/** A message sent or received goes to the client's DM cache. */
object NewDmHandler : ClientNetworkPacketHandler<NewDmPacket> {
    override fun handle(packet: NewDmPacket, client: Minecraft) {
        // otherUuid keys the thread whether the player sent or received the message.
        SocialDmCache.acceptNewDm(packet.otherUuid, packet.otherName, packet.message)
    }
}
