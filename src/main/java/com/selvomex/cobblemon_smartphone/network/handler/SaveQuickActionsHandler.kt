/*
 * Stores the quick-action bindings a client sends through QuickActionBindingsStorage, on the
 * server thread. The bindings are written as received, with no feature flag or rate limit checked
 * here.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.SaveQuickActionsPacket
import com.selvomex.cobblemon_smartphone.util.QuickActionBindingsStorage
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object SaveQuickActionsHandler : ServerNetworkPacketHandler<SaveQuickActionsPacket> {
    override fun handle(packet: SaveQuickActionsPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute { QuickActionBindingsStorage.write(player, packet.bindings) }
    }
}
