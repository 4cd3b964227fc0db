/*
 * Applies quick action bindings sent by the server by passing the packet's bindings directly to
 * QuickActionBindings.setBindings.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.api.QuickActionBindings
import com.selvomex.cobblemon_smartphone.network.packet.SyncQuickActionsPacket
import net.minecraft.client.Minecraft

object SyncQuickActionsHandler : ClientNetworkPacketHandler<SyncQuickActionsPacket> {
    override fun handle(packet: SyncQuickActionsPacket, client: Minecraft) {
        // There is no client.execute here, so this runs on whichever thread calls handle.
        QuickActionBindings.setBindings(packet.bindings)
    }
}
