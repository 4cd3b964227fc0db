/*
 * Answers species detail requests on the server thread. Every path, whether refused, failed, empty
 * or successful, sends exactly one reply carrying the request id, so the client can match it.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.PokeInfoRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.RequestSpeciesDetailPacket
import com.selvomex.cobblemon_smartphone.network.packet.SpeciesDetailResponsePacket
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Server side of the PokeInfo detail: rate-limited per player, then the details of every form of
 * the species; an unknown species is NOT_FOUND.
 */
object RequestSpeciesDetailHandler : ServerNetworkPacketHandler<RequestSpeciesDetailPacket> {
    /**
     * Its own limiter instance, separate from the one in the species list handler.
     */
    private val limiter = PokeInfoRequestLimiter(250L)

    override fun handle(packet: RequestSpeciesDetailPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            // Local helper so every outcome sends the same packet shape; the details default to an
            // empty list for non-success replies.
            fun reply(status: SpeciesDetailResponsePacket.Status, details: List<PokeInfoDataProvider.SpeciesDetail> = emptyList()) =
                SpeciesDetailResponsePacket(packet.requestId, status, details).sendToPlayer(player)

            if (!limiter.tryAcquire(player.uuid)) return@execute reply(SpeciesDetailResponsePacket.Status.RATE_LIMITED)
            // Any exception thrown while collecting the details is caught here and turned into an
            // ERROR reply below.
            val result = runCatching { PokeInfoDataProvider.getAllDetails(packet.speciesId) }
            val details = result.getOrElse { return@execute reply(SpeciesDetailResponsePacket.Status.ERROR) }
            if (details.isEmpty()) reply(SpeciesDetailResponsePacket.Status.NOT_FOUND)
            else reply(SpeciesDetailResponsePacket.Status.SUCCESS, details)
        }
    }
}
