/*
 * Answers the structure compass list request on the server thread. It checks the GPS feature flag,
 * then the per-player limiter, then builds the structure list, and tags every reply it sends with
 * the request id.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.PokeInfoRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.RequestStructureListPacket
import com.selvomex.cobblemon_smartphone.network.packet.StructureListResponsePacket
import com.selvomex.cobblemon_smartphone.util.StructureDataProvider
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Server side of the structure compass list: rate-limited, then every structure from
 * StructureDataProvider; a refused or failed request still gets an answer with its id.
 */
object RequestStructureListHandler : ServerNetworkPacketHandler<RequestStructureListPacket> {
    private val limiter = PokeInfoRequestLimiter(500L)

    override fun handle(packet: RequestStructureListPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            // With the GPS feature off nothing at all is sent back, and the limiter is not
            // touched.
            if (!CobblemonSmartphone.config.features.enableGps) return@execute
            if (!limiter.tryAcquire(player.uuid)) {
                StructureListResponsePacket(packet.requestId, StructureListResponsePacket.Status.RATE_LIMITED, emptyList()).sendToPlayer(player)
                return@execute
            }
            // Any exception from the provider becomes an ERROR reply with an empty list; success
            // is reported even if the list is empty.
            val result = runCatching { StructureDataProvider.all(server) }
            val status = if (result.isSuccess) StructureListResponsePacket.Status.SUCCESS else StructureListResponsePacket.Status.ERROR
            StructureListResponsePacket(packet.requestId, status, result.getOrElse { emptyList() }).sendToPlayer(player)
        }
    }
}
