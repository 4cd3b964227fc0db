/*
 * Rebuilds the client's datapack-defined smartphone actions from a server sync. Each received
 * entry is copied field by field into a DatapackActionDefinition, wrapped in a DatapackAction and
 * registered with SmartphoneActionRegistry.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.api.DatapackAction
import com.selvomex.cobblemon_smartphone.api.DatapackActionDefinition
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionRegistry
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackActionsPacket
import net.minecraft.client.Minecraft

object SyncDatapackActionsHandler : ClientNetworkPacketHandler<SyncDatapackActionsPacket> {
    override fun handle(packet: SyncDatapackActionsPacket, client: Minecraft) {
        // This runs before any registration so that a resync replaces the earlier set instead of
        // adding to it.
        SmartphoneActionRegistry.clearDatapackActions()
        // When the action list is empty the loop does nothing, so no datapack actions remain
        // registered.
        packet.actions.forEach { data ->
            val def = DatapackActionDefinition(
                id = data.id,
                texture = data.texture,
                hoverTexture = data.hoverTexture,
                patchouliBook = data.patchouliBook,
                openScreen = data.openScreen,
                requireMod = data.requireMod,
                cooldownSeconds = data.cooldownSeconds,
                requireUpgrade = data.requireUpgrade,
            )
            SmartphoneActionRegistry.registerDatapackAction(DatapackAction(def))
        }
    }
}
