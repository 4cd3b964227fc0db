package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.RotomDialogueClientState
import com.selvomex.cobblemon_smartphone.client.RotomRadarClientState
import com.selvomex.cobblemon_smartphone.client.RotomScannerClientState
import com.selvomex.cobblemon_smartphone.network.packet.RotomScanCompletePacket
import net.minecraft.client.Minecraft

/**
 * Client-side handler for Rotom scan completion results.
 *
 * Always updates the scanner state, then decides whether to pass the
 * result to the Rotom dialogue based on who started the scan:
 *
 * - **Local scan**: passed to the dialogue unless silent mode is on.
 *
 * - **Scan by another player**: passed to the dialogue only when the
 *   packet has `showDialogue` set, regardless of silent mode.
 */
object RotomScanCompleteHandler : ClientNetworkPacketHandler<RotomScanCompletePacket> {

    override fun handle(packet: RotomScanCompletePacket, client: Minecraft) {
        // The scanner state is updated before the dialogue check, so silent mode and other
        // players' scans never stop it.
        client.execute {
            // Always update the scanner state
            RotomScannerClientState.onScanComplete(packet)

            // Case 1: Local scan completed
            val isFromLocalPlayer = client.player?.uuid == packet.scannerPlayerUuid
            // A null local player never equals the scanner UUID, so the packet is treated as
            // another player's scan.
            if (isFromLocalPlayer) {
                val isSilent = RotomRadarClientState.config.isSilentMode
                if (!isSilent) {
                    RotomDialogueClientState.onScanComplete(packet)
                }
                return@execute
            }

            // Case 2: Scan by another player, shown only when the packet asks for it
            if (packet.showDialogue) {
                RotomDialogueClientState.onScanComplete(packet)
            }
        }
    }
}
