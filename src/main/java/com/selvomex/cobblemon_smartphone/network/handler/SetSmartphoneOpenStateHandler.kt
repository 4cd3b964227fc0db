/*
 * Relays the display flags a client reports about its smartphone to the server-side Rotom state as
 * they arrive, with no config gate and no check of the values.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.SetSmartphoneOpenStatePacket
import com.selvomex.cobblemon_smartphone.server.RotomServerManager
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/** Handler pour [SetSmartphoneOpenStatePacket] — transmet l'état du smartphone à [RotomServerManager]. */
object SetSmartphoneOpenStateHandler :
    ServerNetworkPacketHandler<SetSmartphoneOpenStatePacket> {

    override fun handle(
        packet: SetSmartphoneOpenStatePacket,
        server: MinecraftServer,
        player: ServerPlayer,
    ) {
        // Deferred with server.execute so RotomServerManager is updated on the server thread and
        // not directly inside the handler call.
        server.execute {
            RotomServerManager.onPlayerSetOpen(
                player,
                packet.isOpen,
                packet.isHorizontal,
                packet.isSelfie,
                packet.isPhotoMode,
            )
        }
    }
}
