/*
 * Opens a vanilla crafting menu on the server for a player who carries a phone and passes the
 * energy check for the crafting app.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.energy.SmartphoneEnergyHelper
import com.selvomex.cobblemon_smartphone.network.packet.OpenCraftingTablePacket
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.SimpleMenuProvider
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.ContainerLevelAccess
import net.minecraft.world.inventory.CraftingMenu

/** Opens a crafting grid from the phone; it needs no crafting table nearby. */
object OpenCraftingTableHandler : ServerNetworkPacketHandler<OpenCraftingTablePacket> {
    override fun handle(packet: OpenCraftingTablePacket, server: MinecraftServer, player: ServerPlayer) {
        // Deferred to the server thread, where menus and inventories may be changed.
        server.execute {
            if (SmartphoneHelper.getSmartphone(player) == null) return@execute
            // Reached only once a phone was found, so a player without one never gets to the
            // energy call.
            if (!SmartphoneEnergyHelper.checkAndConsumeEnergy(player, "cobblemon_smartphone:crafting")) return@execute
            player.openMenu(
                SimpleMenuProvider({ id, inventory, _ ->
                    object : CraftingMenu(id, inventory, ContainerLevelAccess.create(player.level(), player.blockPosition())) {
                        // The inherited check looks for a crafting table block at the stored
                        // position; returning true keeps the grid open with no table there.
                        override fun stillValid(player: Player) = true
                    }
                }, Component.translatable("container.crafting"))
            )
        }
    }
}
