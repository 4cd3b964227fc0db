/*
 * Server-side handler for a Rotom defuse request: it reads nothing from the packet and passes only
 * the sending player to RotomServerManager.defuseRotom.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.DefuseRotomPacket
import com.selvomex.cobblemon_smartphone.server.RotomServerManager
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object DefuseRotomHandler : ServerNetworkPacketHandler<DefuseRotomPacket> {
    override fun handle(packet: DefuseRotomPacket, server: MinecraftServer, player: ServerPlayer) {
        // server.execute queues the call onto the server's main thread, so the manager runs there
        // rather than on the caller's thread.
        server.execute {
            RotomServerManager.defuseRotom(player)
        }
    }
}
