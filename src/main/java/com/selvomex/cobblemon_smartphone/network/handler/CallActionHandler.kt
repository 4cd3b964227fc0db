/*
 * Routes a player's call action on the server thread to CallManager. START begins a call to the
 * packet's target, ACCEPT answers, and DECLINE and HANGUP both end the player's current call.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.CallActionPacket
import com.selvomex.cobblemon_smartphone.social.CallManager
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object CallActionHandler : ServerNetworkPacketHandler<CallActionPacket> {
    override fun handle(packet: CallActionPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            val limitAction = if (packet.action == CallActionPacket.Action.START) SocialRequestLimiter.Action.CALL_START else SocialRequestLimiter.Action.CALL_ACTION
            // Only non-START actions are checked against SocialRequestLimiter here. A denied
            // action is dropped with no message to the player.
            if (packet.action != CallActionPacket.Action.START && !SocialRequestLimiter.allow(player.uuid, limitAction)) return@execute
            when (packet.action) {
                CallActionPacket.Action.START -> CallManager.start(server, player, packet.targetUuid)
                CallActionPacket.Action.ACCEPT -> CallManager.accept(server, player)
                CallActionPacket.Action.DECLINE, CallActionPacket.Action.HANGUP -> CallManager.end(
                    server,
                    player
                )
            }
        }
    }
}
