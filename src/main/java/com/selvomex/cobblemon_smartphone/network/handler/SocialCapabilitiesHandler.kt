/*
 * Client-side receiver that passes the social capability data sent by the server straight into
 * SocialClientSession; the handler itself keeps no state and makes no checks.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialClientSession
import com.selvomex.cobblemon_smartphone.network.packet.SocialCapabilitiesPacket
import net.minecraft.client.Minecraft

object SocialCapabilitiesHandler : ClientNetworkPacketHandler<SocialCapabilitiesPacket> {
    override fun handle(packet: SocialCapabilitiesPacket, client: Minecraft) {
        SocialClientSession.apply(packet.capabilities)
    }
}
