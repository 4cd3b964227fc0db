/*
 * Relays a client's closing of the Rotom dialogue screen to RotomAutoScannerManager, identified
 * only by the sending player.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.CloseRotomDialoguePacket
import com.selvomex.cobblemon_smartphone.server.RotomAutoScannerManager
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/** Server: client closed the Rotom dialogue screen — notify the auto-scanner manager. */
object CloseRotomDialogueHandler : ServerNetworkPacketHandler<CloseRotomDialoguePacket> {
    override fun handle(packet: CloseRotomDialoguePacket, server: MinecraftServer, player: ServerPlayer) {
        // No packet field is read; the manager call is queued onto the server thread.
        server.execute { RotomAutoScannerManager.onDialogueClosed(player) }
    }
}
