/*
 * Applies a Rotom social session synced by the server on the client's main thread. Each packet
 * field goes to the same-named parameter of RotomClientManager.onServerSocialSession, including
 * the session id, participants, active flag, anchor position, a horizontal direction, a pattern
 * seed and a duration in ticks.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.render.RotomClientManager
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomSocialSessionPacket
import net.minecraft.client.Minecraft

/**
 * Client sync receiver for [SyncRotomSocialSessionPacket].
 */
object SyncRotomSocialSessionHandler : ClientNetworkPacketHandler<SyncRotomSocialSessionPacket> {
    override fun handle(packet: SyncRotomSocialSessionPacket, client: Minecraft) {
        client.execute {
            // Named arguments tie each packet field to its parameter. The direction has only X and
            // Z components.
            RotomClientManager.onServerSocialSession(
                sessionId = packet.sessionId,
                participants = packet.participants,
                active = packet.active,
                anchorX = packet.anchorX,
                anchorY = packet.anchorY,
                anchorZ = packet.anchorZ,
                dirX = packet.dirX,
                dirZ = packet.dirZ,
                patternSeed = packet.patternSeed,
                durationTicks = packet.durationTicks
            )
        }
    }
}
