/*
 * Updates the sender's mute of another player on the server thread and replies with the full muted
 * list.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.MutePlayerPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncMutedPlayersPacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/** Mutes or unmutes a player for the sender, who gets their muted list back as stored. */
object MutePlayerHandler : ServerNetworkPacketHandler<MutePlayerPacket> {
    override fun handle(packet: MutePlayerPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            val data = SocialData.get(server)
            // The result of setMuted is not checked, and the list is sent back every time, so the
            // client always holds the stored set even when nothing changed.
            data.setMuted(player.uuid, packet.targetUuid, packet.muted)
            SyncMutedPlayersPacket(data.mutedBy(player.uuid).toList()).sendToPlayer(player)
        }
    }
}
