/*
 * Lets a player choose which nearby Pokémon the Rotom auto-scanner scans first. The work runs on
 * the server thread, and each failed check returns silently, so the client gets no reply when a
 * request is rejected.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.SetRotomScanPriorityPacket
import com.selvomex.cobblemon_smartphone.server.RotomAutoScannerManager
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object SetRotomScanPriorityHandler : ServerNetworkPacketHandler<SetRotomScanPriorityPacket> {
    override fun handle(
        packet: SetRotomScanPriorityPacket,
        server: MinecraftServer,
        player: ServerPlayer,
    ) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableRotom) return@execute
            if (!CobblemonSmartphone.config.features.enableScanner) return@execute
            if (!CobblemonSmartphone.config.rotom.enableManualScanPriority) return@execute

            val level = player.serverLevel()
            // The id is looked up only in the player's current level, so an id from another
            // dimension, or one naming an entity that is not a Pokémon, ends the request.
            val entity = level.getEntity(packet.entityId) as? PokemonEntity ?: return@execute
            if (!entity.isAlive) return@execute
            // distanceToSqr returns the squared distance, so a scanRadiusSqr of 16 accepts
            // entities up to 4 blocks away.
            if (player.distanceToSqr(entity) > CobblemonSmartphone.config.rotom.scanRadiusSqr) return@execute
            RotomAutoScannerManager.setPlayerPriorityTarget(player, entity)
        }
    }
}
