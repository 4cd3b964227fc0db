/*
 * Handles a Rotom fusion request on the server. It forwards the sending player and the entity UUID
 * from the packet to RotomServerManager on the server thread.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.FuseRotomPacket
import com.selvomex.cobblemon_smartphone.server.RotomServerManager

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object FuseRotomHandler : ServerNetworkPacketHandler<FuseRotomPacket> {
    override fun handle(packet: FuseRotomPacket, server: MinecraftServer, player: ServerPlayer) {
        // The player is the packet's sender, and the UUID comes unchecked from the client packet.
        server.execute { RotomServerManager.fuseRotom(player, packet.entityUuid) }
    }
}
