/*
 * Applies another player's Rotom equip state on the client, keyed by that player's UUID, on the
 * client's main thread.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.render.RotomClientManager
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomEquipStatePacket
import net.minecraft.client.Minecraft

object SyncRotomEquipStateHandler : ClientNetworkPacketHandler<SyncRotomEquipStatePacket> {
    override fun handle(packet: SyncRotomEquipStatePacket, client: Minecraft) {
        client.execute {
            // Passes whether the player has a Rotom, plus the phone color, accessory and ribbon
            // color. The arguments are positional, so their order must match the parameters of
            // setRemoteRotomEquipState.
            RotomClientManager.setRemoteRotomEquipState(
                packet.playerUuid, packet.hasRotom,
                packet.phoneColor, packet.accessory, packet.ribbonColor
            )
        }
    }
}
