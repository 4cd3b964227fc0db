/*
 * Passes a player's action on a datapack-defined screen to DatapackScreenExecutor, with the screen
 * id, action id, entered inputs and item context unchanged. This handler does no checks of its
 * own.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.ExecuteDatapackScreenActionPacket
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenExecutor
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object ExecuteDatapackScreenActionHandler : ServerNetworkPacketHandler<ExecuteDatapackScreenActionPacket> {
    override fun handle(
        packet: ExecuteDatapackScreenActionPacket,
        server: MinecraftServer,
        player: ServerPlayer,
    ) {
        // Runs on the server thread so that the executor works on game state there.
        server.execute {
            DatapackScreenExecutor.executeAction(server, player, packet.screenId, packet.actionId, packet.inputs, packet.itemContext)
        }
    }
}
