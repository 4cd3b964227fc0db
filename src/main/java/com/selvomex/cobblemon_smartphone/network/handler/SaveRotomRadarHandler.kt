/*
 * Applies a client's Rotom radar settings on the server thread, but only while enableRotom is on.
 * The config is written to RotomRadarStorage and passed to RotomServerManager under the player's
 * UUID. It is then sent back to the same player in a SyncRotomRadarPacket. When the flag is off,
 * nothing is stored or sent.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.SaveRotomRadarPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomRadarPacket
import com.selvomex.cobblemon_smartphone.rotom.RotomRadarStorage
import com.selvomex.cobblemon_smartphone.server.RotomServerManager
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object SaveRotomRadarHandler : ServerNetworkPacketHandler<SaveRotomRadarPacket> {
    override fun handle(packet: SaveRotomRadarPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableRotom) return@execute
            RotomRadarStorage.write(player, packet.config)
            RotomServerManager.updatePlayerConfig(player.uuid, packet.config)
            SyncRotomRadarPacket(packet.config).sendToPlayer(player)
        }
    }
}
