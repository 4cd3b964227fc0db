// Stand-in for Cobblemon's ServerNetworkPacketHandler (the host is served by no registry): handles a
// packet a client sent, on the server.
package com.cobblemon.mod.common.api.net

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

interface ServerNetworkPacketHandler<T : NetworkPacket<T>> {
    fun handle(packet: T, server: MinecraftServer, player: ServerPlayer)
}
