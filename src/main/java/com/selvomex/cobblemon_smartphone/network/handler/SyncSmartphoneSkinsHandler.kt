/*
 * Applies smartphone skins delivered by the server by passing them to
 * SmartphoneSkinRegistry.updateDatapackSkins on the client's main thread.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.SyncSmartphoneSkinsPacket
import com.selvomex.cobblemon_smartphone.skin.SmartphoneSkinRegistry
import net.minecraft.client.Minecraft

object SyncSmartphoneSkinsHandler : ClientNetworkPacketHandler<SyncSmartphoneSkinsPacket> {
    override fun handle(packet: SyncSmartphoneSkinsPacket, client: Minecraft) {
        // The registry update runs inside client.execute, so it happens on the client's main
        // thread.
        client.execute {
            SmartphoneSkinRegistry.updateDatapackSkins(packet.skins)
        }
    }
}
