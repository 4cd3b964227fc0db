/*
 * Serves DM thread pages on the server thread, after the social feature flag and the thread-list
 * limiter, using the timestamp cursor the client sends back for each further page.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.RequestThreadListPacket
import com.selvomex.cobblemon_smartphone.network.packet.ThreadListPacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Sends a page of the player's DM threads, the most recent first: those whose last message is
 * older than beforeTimestamp (0 for the first page), threadPageSize of them.
 */
object RequestThreadListHandler : ServerNetworkPacketHandler<RequestThreadListPacket> {
    override fun handle(packet: RequestThreadListPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            val config = CobblemonSmartphone.config
            if (!config.features.enableSocial) return@execute
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.THREAD_LIST)) return@execute
            val data = SocialData.get(server)
            val before = packet.beforeTimestamp
            // Strictly older than the cursor; a cursor of zero or below keeps every thread, giving
            // the first page.
            val candidates = data.threadsFor(player.uuid).filter { before <= 0L || it.lastTimestamp < before }
            // The configured size is clamped: 0 becomes 1 and 500 becomes 100.
            val page = candidates.take(config.social.threadPageSize.coerceIn(1, 100))
            val allowCustom = config.social.allowCustomDisplayNames
            // hasMore is true when threads were cut off, for example 30 candidates with a page
            // size of 20; append is set for every page after the first.
            ThreadListPacket(
                page.map { data.summarize(it, player.uuid, server, allowCustom) },
                hasMore = candidates.size > page.size,
                append = before > 0L,
            ).sendToPlayer(player)
        }
    }
}
