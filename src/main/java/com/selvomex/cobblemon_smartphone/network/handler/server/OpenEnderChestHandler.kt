/*
 * Handles a client's request to open its ender chest through the phone, on the server thread. The
 * player must hold a smartphone, must be outside a one-second cooldown and must pay the energy
 * cost of the "cobblemon_smartphone:cloud" app. Only then is the use time stored in the shared
 * per-player cooldown map and a three-row chest menu opened on the player's own ender-chest
 * inventory.
 */
package com.selvomex.cobblemon_smartphone.network.handler.server

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.energy.SmartphoneEnergyHelper
import com.selvomex.cobblemon_smartphone.network.packet.OpenEnderChestPacket
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.SimpleMenuProvider
import net.minecraft.world.inventory.ChestMenu

/** Opens the player's ender chest from the phone (the cloud app), at most once per [COOLDOWN_MILLIS]. */
object OpenEnderChestHandler : ServerNetworkPacketHandler<OpenEnderChestPacket> {
    const val COOLDOWN_MILLIS = 1_000L

    override fun handle(packet: OpenEnderChestPacket, server: MinecraftServer, player: ServerPlayer) {
        // Runs the checks on the server's main thread, where reading the player's items and
        // opening a menu belong.
        server.execute {
            if (SmartphoneHelper.getSmartphone(player) == null) return@execute
            val now = System.currentTimeMillis()
            val last = EnderChestCooldowns.lastEnderChestUse[player.uuid]
            // Example: with a last use at 10_000 ms, a request at 10_500 is dropped (500 < 1_000),
            // and one at 11_000 passes.
            if (last != null && now - last < COOLDOWN_MILLIS) return@execute
            // The cooldown is checked before energy is taken, so repeated requests inside the
            // cooldown cost nothing.
            if (!SmartphoneEnergyHelper.checkAndConsumeEnergy(player, "cobblemon_smartphone:cloud")) return@execute
            // The time is stored only once energy was paid, so a request refused for lack of
            // energy does not start a cooldown.
            EnderChestCooldowns.lastEnderChestUse[player.uuid] = now
            val enderChest = player.enderChestInventory
            player.openMenu(
                SimpleMenuProvider({ id, inventory, _ -> ChestMenu.threeRows(id, inventory, enderChest) }, Component.translatable("container.enderchest"))
            )
        }
    }
}
