/*
 * Stores the hidden actions a client sends for its player through HiddenActionsStorage, on the
 * server thread. Unlike the notes and calendar handlers, no feature flag gates this write.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.SaveHiddenActionsPacket
import com.selvomex.cobblemon_smartphone.util.HiddenActionsStorage
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object SaveHiddenActionsHandler : ServerNetworkPacketHandler<SaveHiddenActionsPacket> {
    override fun handle(packet: SaveHiddenActionsPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute { HiddenActionsStorage.write(player, packet.hidden) }
    }
}
