/*
 * Applies a server-sent call status to the client-side CallState, then gives the local player
 * feedback: a sound and an action-bar message when a call connects, and an action-bar message when
 * a call ends.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.CallState
import com.selvomex.cobblemon_smartphone.network.packet.CallStatePacket
import com.selvomex.cobblemon_smartphone.social.CallStatus
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component

/** Updates [CallState]; shows connect/end status and a call sound on the client. */
object CallStateHandler : ClientNetworkPacketHandler<CallStatePacket> {
    override fun handle(packet: CallStatePacket, client: Minecraft) {
        // Read before update overwrites it, so the IDLE branch can tell a real hang-up from an
        // IDLE that arrives while already IDLE.
        val previous = CallState.status
        CallState.update(packet.status, packet.otherUuid, packet.otherName)
        // CallState is updated even when there is no player; only the sound and messages are
        // skipped.
        val player = client.player ?: return
        when (packet.status) {
            CallStatus.IN_CALL -> {
                player.playSound(CobblemonSounds.POKEDEX_OPEN, 0.5f, 1.2f)
                player.displayClientMessage(
                    Component.translatable("message.nbp.social.call_connected", packet.otherName),
                    true,
                )
            }
            CallStatus.IDLE -> {
                // Repeated IDLE packets show no "ended" message, only the first transition out of
                // a call does.
                if (previous != CallStatus.IDLE) {
                    player.displayClientMessage(
                        Component.translatable("message.nbp.social.call_ended", packet.otherName),
                        true,
                    )
                }
            }
            // Ringing states change only CallState; no sound or message is shown for them.
            CallStatus.INCOMING, CallStatus.OUTGOING -> Unit
        }
    }
}
