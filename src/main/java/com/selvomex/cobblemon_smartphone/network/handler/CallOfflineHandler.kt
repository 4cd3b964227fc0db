/*
 * On the client, passes a call-offline notice to the open screen only when it is a DmThreadScreen.
 * With any other screen or none, the packet is ignored.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.gui.DmThreadScreen
import com.selvomex.cobblemon_smartphone.network.packet.CallOfflinePacket
import net.minecraft.client.Minecraft

object CallOfflineHandler : ClientNetworkPacketHandler<CallOfflinePacket> {
    override fun handle(packet: CallOfflinePacket, client: Minecraft) {
        val screen = client.screen
        if (screen is DmThreadScreen) {
            screen.showCallOffline(packet.targetUuid)
        }
    }
}
