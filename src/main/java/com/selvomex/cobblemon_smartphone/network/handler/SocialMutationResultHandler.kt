/*
 * Client-side receiver that forwards each social mutation result to SocialMutationState as a
 * request id paired with its status; the handler adds no logic of its own.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialMutationState
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket
import net.minecraft.client.Minecraft

object SocialMutationResultHandler : ClientNetworkPacketHandler<SocialMutationResultPacket> {
    override fun handle(packet: SocialMutationResultPacket, client: Minecraft) {
        SocialMutationState.accept(packet.requestId, packet.status)
    }
}
