package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.RotomDialogueClientState
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomDialogueClosePacket
import net.minecraft.client.Minecraft

/**
 * Client handler for [SyncRotomDialogueClosePacket].
 *
 * Forwards to [RotomDialogueClientState.dismissDialogue] to clear the
 * dialogue of the given player.
 */
object SyncRotomDialogueCloseHandler : ClientNetworkPacketHandler<SyncRotomDialogueClosePacket> {
    /**
     * Runs on the client thread; only the dialogue of the player named in the packet is dismissed.
     */
    override fun handle(packet: SyncRotomDialogueClosePacket, client: Minecraft) {
        client.execute {
            RotomDialogueClientState.dismissDialogue(packet.playerUuid)
        }
    }
}
