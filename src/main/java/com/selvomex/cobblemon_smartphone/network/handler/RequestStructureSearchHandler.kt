/*
 * Runs one structure lookup per request on the server thread. After the GPS flag and limiter, it
 * resolves the id in the structure registry and asks the chunk generator for the nearest start
 * around the player.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.PokeInfoRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.RequestStructureSearchPacket
import com.selvomex.cobblemon_smartphone.network.packet.StructureSearchResultPacket
import net.minecraft.core.HolderSet
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Server side of the structure compass search: the nearest start of the structure in the player's
 * dimension, as /locate finds it, within [SEARCH_RADIUS_CHUNKS] chunks.
 */
object RequestStructureSearchHandler : ServerNetworkPacketHandler<RequestStructureSearchPacket> {
    /**
     * Measured in chunks: 100 chunks of 16 blocks reach about 1600 blocks from the player.
     */
    const val SEARCH_RADIUS_CHUNKS = 100

    private val limiter = PokeInfoRequestLimiter(1000L)

    override fun handle(packet: RequestStructureSearchPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableGps) return@execute
            val level = player.serverLevel()
            // Computed before the limiter check, so every reply, even a refused one, names the
            // player's dimension.
            val dimension = level.dimension().location().toString()
            fun reply(status: StructureSearchResultPacket.Status, pos: net.minecraft.core.BlockPos? = null) =
                StructureSearchResultPacket(packet.requestId, status, dimension, pos).sendToPlayer(player)

            if (!limiter.tryAcquire(player.uuid)) return@execute reply(StructureSearchResultPacket.Status.RATE_LIMITED)
            // An id that fails to parse and one that names no registered structure both end as
            // ERROR.
            val structure = ResourceLocation.tryParse(packet.structureId)
                ?.let { server.registryAccess().registryOrThrow(Registries.STRUCTURE).getHolder(it).orElse(null) }
                ?: return@execute reply(StructureSearchResultPacket.Status.ERROR)
            // The final false also lets already generated structures be found, as /locate does;
            // the whole search runs during this call.
            val found = level.chunkSource.generator.findNearestMapStructure(
                level, HolderSet.direct(structure), player.blockPosition(), SEARCH_RADIUS_CHUNKS, false,
            )
            if (found == null) reply(StructureSearchResultPacket.Status.NOT_FOUND)
            else reply(StructureSearchResultPacket.Status.FOUND, found.first)
        }
    }
}
