/*
 * Stores the action order a client sends for its player through ActionOrderStorage, on the server
 * thread. The order is passed on as received, with no feature flag or rate limit checked here.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.SaveActionOrderPacket
import com.selvomex.cobblemon_smartphone.util.ActionOrderStorage
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object SaveActionOrderHandler : ServerNetworkPacketHandler<SaveActionOrderPacket> {
    override fun handle(packet: SaveActionOrderPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute { ActionOrderStorage.write(player, packet.order) }
    }
}
