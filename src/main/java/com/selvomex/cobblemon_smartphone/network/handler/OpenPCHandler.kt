/*
 * Lets a player with a phone open their Cobblemon PC from anywhere. On the server thread it checks
 * for the phone, then the PC energy cost, then links the player's PC store to them and tells their
 * client to open it.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.cobblemon.mod.common.api.storage.pc.link.PCLink
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager
import com.cobblemon.mod.common.net.messages.client.storage.pc.OpenPCPacket as CobblemonOpenPCPacket
import com.cobblemon.mod.common.util.pc
import com.selvomex.cobblemon_smartphone.energy.SmartphoneEnergyHelper
import com.selvomex.cobblemon_smartphone.network.packet.OpenPCPacket
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/** Opens the player's Cobblemon PC from the phone, wherever they are. */
object OpenPCHandler : ServerNetworkPacketHandler<OpenPCPacket> {
    override fun handle(packet: OpenPCPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (SmartphoneHelper.getSmartphone(player) == null) return@execute
            if (!SmartphoneEnergyHelper.checkAndConsumeEnergy(player, "cobblemon_smartphone:pc")) return@execute
            val pc = player.pc()
            // The link is registered before the open packet is sent, so it is in place by the time
            // the client acts on the PC.
            PCLinkManager.addLink(PCLink(pc, player.uuid))
            CobblemonOpenPCPacket(pc.uuid).sendToPlayer(player)
        }
    }
}
