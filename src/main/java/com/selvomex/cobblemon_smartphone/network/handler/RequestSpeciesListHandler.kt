/*
 * Answers the PokeInfo species list request on the server thread, sending one list response tagged
 * with the request id in every case.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.PokeInfoRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.RequestSpeciesListPacket
import com.selvomex.cobblemon_smartphone.network.packet.SpeciesListResponsePacket
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Server side of the PokeInfo list: rate-limited per player, then every species in PokeInfo's
 * order; a refused or failed request still gets an answer with its id.
 */
object RequestSpeciesListHandler : ServerNetworkPacketHandler<RequestSpeciesListPacket> {
    /**
     * A limiter instance of its own, not shared with the detail handler.
     */
    private val limiter = PokeInfoRequestLimiter(1000L)

    override fun handle(packet: RequestSpeciesListPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            // Unlike the structure and GPS handlers, no feature flag is checked; only the limiter
            // can refuse.
            if (!limiter.tryAcquire(player.uuid)) {
                SpeciesListResponsePacket(packet.requestId, SpeciesListResponsePacket.Status.RATE_LIMITED, emptyList()).sendToPlayer(player)
                return@execute
            }
            // A thrown exception becomes ERROR with an empty list; a successful but empty result
            // still reports SUCCESS.
            val result = runCatching { PokeInfoDataProvider.all() }
            val status = if (result.isSuccess) SpeciesListResponsePacket.Status.SUCCESS else SpeciesListResponsePacket.Status.ERROR
            SpeciesListResponsePacket(packet.requestId, status, result.getOrElse { emptyList() }).sendToPlayer(player)
        }
    }
}
