/*
 * Serves one page of a two-player message thread. handle moves the work onto the server thread and
 * checks SocialRequestLimiter before it calls sendPage. sendPage finds the thread by a ThreadKey
 * of both UUIDs, cuts a page from its messages and sends it back in a ThreadPagePacket.
 * resolveName supplies a name when the thread has none for the other player.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.RequestThreadPagePacket
import com.selvomex.cobblemon_smartphone.network.packet.ThreadPagePacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.social.ThreadKey
import java.util.UUID
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object RequestThreadPageHandler : ServerNetworkPacketHandler<RequestThreadPagePacket> {
    override fun handle(packet: RequestThreadPagePacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.THREAD_PAGE)) {
                sendPage(server, player, packet.otherUuid, packet.beforeId)
            }
        }
    }

    fun sendPage(server: MinecraftServer, player: ServerPlayer, otherUuid: UUID, beforeId: Long) {
        if (!CobblemonSmartphone.config.features.enableSocial) return
        val data = SocialData.get(server)
        val thread = data.thread(ThreadKey.of(player.uuid, otherUuid))
        // The configured size is clamped, so 0 gives pages of 1 message and 500 gives pages of
        // 100.
        val pageSize = CobblemonSmartphone.config.social.messagePageSize.coerceIn(1, 100)
        val all = thread?.messages.orEmpty()
        // A beforeId of zero or less asks for the latest page; otherwise only messages with
        // smaller ids qualify. For example, with 30 messages, a page size of 20 and beforeId 0,
        // the last 20 in list order are sent and hasMore is true.
        val candidates = if (beforeId <= 0L) all else all.filter { it.id < beforeId }
        val page = candidates.takeLast(pageSize)
        val allowCustom = CobblemonSmartphone.config.social.allowCustomDisplayNames
        val fallbackName = thread?.displayNameOf(otherUuid) ?: resolveName(server, otherUuid)
        ThreadPagePacket(
            otherUuid = otherUuid,
            otherName = data.resolveDisplayName(otherUuid, fallbackName, allowCustom),
            messages = page,
            hasMore = candidates.size > page.size,
            append = beforeId > 0L
        ).sendToPlayer(player)
    }

    private fun resolveName(server: MinecraftServer, uuid: UUID): String {
        server.playerList.getPlayer(uuid)?.gameProfile?.name?.let { return it }
        server.profileCache?.get(uuid)?.orElse(null)?.name?.let { return it }
        // For a player who is neither online nor in the profile cache, the name becomes the first
        // 8 characters of the UUID.
        return uuid.toString().take(8)
    }
}
