/*
 * Client-side handler that hands each received biome list response straight to
 * GpsClientState.accept, leaving all handling of the packet to that state object.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.GpsClientState
import com.selvomex.cobblemon_smartphone.network.packet.BiomeListResponsePacket
import net.minecraft.client.Minecraft

object BiomeListResponseHandler : ClientNetworkPacketHandler<BiomeListResponsePacket> {
    override fun handle(packet: BiomeListResponsePacket, client: Minecraft) {
        GpsClientState.accept(packet)
    }
}
