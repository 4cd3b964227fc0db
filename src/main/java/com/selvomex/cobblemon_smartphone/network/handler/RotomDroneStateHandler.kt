/*
 * Forwards a client's drone state update to RotomDroneServerManager. The call is scheduled with
 * server.execute, so the manager handles it on the server thread.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.RotomDroneStatePacket
import com.selvomex.cobblemon_smartphone.server.RotomDroneServerManager
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object RotomDroneStateHandler : ServerNetworkPacketHandler<RotomDroneStatePacket> {
    override fun handle(packet: RotomDroneStatePacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute { RotomDroneServerManager.handleClientUpdate(player, packet) }
    }
}
