/*
 * Client-side receiver for the values of a single datapack screen.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackScreenDataPacket
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenClientState
import net.minecraft.client.Minecraft

/** Transmet les placeholders et listes d'un écran à [DatapackScreenClientState]. */
object SyncDatapackScreenDataHandler :
    ClientNetworkPacketHandler<SyncDatapackScreenDataPacket> {

    override fun handle(packet: SyncDatapackScreenDataPacket, client: Minecraft) {
        // The screen id travels with the placeholders and lists so that the data is filed under
        // one screen; screen definitions arrive separately through SyncDatapackScreensHandler.
        DatapackScreenClientState.acceptData(packet.screenId, packet.placeholders, packet.lists)
    }
}
