/*
 * Server handler that, on the server thread, asks DatapackScreenExecutor to send the requesting
 * player a data snapshot for the screen id named in the packet.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.RequestDatapackScreenDataPacket
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenExecutor

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Sends a data snapshot for a datapack screen to the requesting player.
 */
object RequestDatapackScreenDataHandler : ServerNetworkPacketHandler<RequestDatapackScreenDataPacket> {
    override fun handle(packet: RequestDatapackScreenDataPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            // The screenId goes to sendDataSnapshot unchanged, together with the player who
            // receives the snapshot.
            DatapackScreenExecutor.sendDataSnapshot(player, packet.screenId)
        }
    }
}
