/*
 * Server handler that answers a biome list request with every entry from GpsDataProvider. After
 * the GPS feature gate and a per-player limiter, it sends back a BiomeListResponsePacket carrying
 * the request's requestId and a status of RATE_LIMITED, SUCCESS or ERROR.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.PokeInfoRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.BiomeListResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestBiomeListPacket
import com.selvomex.cobblemon_smartphone.util.GpsDataProvider

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Server-side handler: rate-limits then returns all biome entries from GpsDataProvider.
 */
object RequestBiomeListHandler : ServerNetworkPacketHandler<RequestBiomeListPacket> {

    /**
     * One limiter object serves every request to this handler, and tryAcquire keys it by player
     * UUID.
     */
    private val limiter = PokeInfoRequestLimiter(500L)

    override fun handle(packet: RequestBiomeListPacket, server: MinecraftServer, player: ServerPlayer) {
        // The checks and the data read are queued onto the server thread through execute.
        server.execute {
            // With GPS disabled nothing is sent back, so the client gets no reply for this
            // requestId.
            if (!CobblemonSmartphone.config.features.enableGps) return@execute

            // A refused request still gets a reply with the same requestId and an empty list, so
            // the client can tell throttling apart from an error.
            if (!limiter.tryAcquire(player.uuid)) {
                BiomeListResponsePacket(
                    requestId = packet.requestId,
                    status    = BiomeListResponsePacket.Status.RATE_LIMITED,
                    entries   = emptyList(),
                ).sendToPlayer(player)
                return@execute
            }

            // Any exception from GpsDataProvider.all is caught here. The reply then carries ERROR
            // and an empty list, and the exception does not escape the task.
            val result = runCatching { GpsDataProvider.all(server) }
            val status  = if (result.isSuccess) BiomeListResponsePacket.Status.SUCCESS
                          else BiomeListResponsePacket.Status.ERROR

            BiomeListResponsePacket(
                requestId = packet.requestId,
                status    = status,
                entries   = result.getOrElse { emptyList() },
            ).sendToPlayer(player)
        }
    }
}
