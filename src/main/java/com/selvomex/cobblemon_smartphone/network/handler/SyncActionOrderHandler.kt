/*
 * Client-side receiver that passes the action order sent by the server to
 * SmartphoneActionOrder.setOrder as the packet carries it, without checking its contents.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionOrder
import com.selvomex.cobblemon_smartphone.network.packet.SyncActionOrderPacket
import net.minecraft.client.Minecraft

object SyncActionOrderHandler : ClientNetworkPacketHandler<SyncActionOrderPacket> {
    override fun handle(packet: SyncActionOrderPacket, client: Minecraft) {
        SmartphoneActionOrder.setOrder(packet.order)
    }
}
