/*
 * Passes GPS search progress packets directly to GpsClientState.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.GpsClientState
import com.selvomex.cobblemon_smartphone.network.packet.GpsSearchProgressPacket

import net.minecraft.client.Minecraft

object GpsSearchProgressHandler : ClientNetworkPacketHandler<GpsSearchProgressPacket> {
    override fun handle(packet: GpsSearchProgressPacket, client: Minecraft) {
        // There is no client.execute hop here, so this runs on whichever thread invokes handle.
        GpsClientState.acceptSearchProgress(packet)
    }
}
