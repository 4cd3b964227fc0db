package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackScreensPacket
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenClientState
import net.minecraft.client.Minecraft

/**
 * Reçoit la liste des définitions d'écrans datapack envoyée par le serveur et la
 * stocke dans [DatapackScreenClientState].
 */
object SyncDatapackScreensHandler :
    ClientNetworkPacketHandler<SyncDatapackScreensPacket> {

    /**
     * Replaces the client's set of datapack screen definitions with the server's list.
     */
    override fun handle(packet: SyncDatapackScreensPacket, client: Minecraft) {
        DatapackScreenClientState.acceptScreens(packet.screens)
    }
}
