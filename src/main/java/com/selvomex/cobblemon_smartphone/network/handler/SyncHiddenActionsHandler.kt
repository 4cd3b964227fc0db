/*
 * Client-side receiver that passes the server's set of hidden smartphone actions to
 * SmartphoneHiddenActions.setHidden; the handler itself neither filters nor merges anything.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.api.SmartphoneHiddenActions
import com.selvomex.cobblemon_smartphone.network.packet.SyncHiddenActionsPacket
import net.minecraft.client.Minecraft

object SyncHiddenActionsHandler : ClientNetworkPacketHandler<SyncHiddenActionsPacket> {
    override fun handle(packet: SyncHiddenActionsPacket, client: Minecraft) {
        SmartphoneHiddenActions.setHidden(packet.hidden)
    }
}
