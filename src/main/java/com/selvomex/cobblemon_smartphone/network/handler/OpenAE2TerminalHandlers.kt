/*
 * Both AE2 terminal packets share one path on the server thread. openThroughAe2 looks up the
 * integration and the player's phone, checks the link and then the reach, and only then calls the
 * lambda each handler passes in. A missing integration or phone ends silently, while an unlinked
 * or out-of-range phone gets an action-bar message.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.compat.ae2.AE2Access
import com.selvomex.cobblemon_smartphone.compat.ae2.AE2AccessHolder
import com.selvomex.cobblemon_smartphone.network.packet.OpenAE2CraftingTerminalPacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenAE2TerminalPacket
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

/**
 * Opens an AE2 terminal through the phone linked to an ME network, by way of the AE2Access that
 * the AE2 integration hands in; without one the apps are hidden and these do nothing.
 */
private fun openThroughAe2(server: MinecraftServer, player: ServerPlayer, open: (AE2Access, ItemStack) -> Unit) {
    server.execute {
        // Null until the AE2 integration has set an instance.
        val access = AE2AccessHolder.instance ?: return@execute
        val phone = SmartphoneHelper.getSmartphone(player) ?: return@execute
        // The link is checked before the reach, so an unlinked phone always reports not linked
        // rather than out of range.
        when {
            !access.isBound(phone) -> player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.ae2.not_linked"), true)
            !access.isReachable(player, phone) -> player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.ae2.out_of_range"), true)
            else -> open(access, phone)
        }
    }
}

/**
 * Opens the plain terminal; nothing from the packet itself is used.
 */
object OpenAE2TerminalHandler : ServerNetworkPacketHandler<OpenAE2TerminalPacket> {
    override fun handle(packet: OpenAE2TerminalPacket, server: MinecraftServer, player: ServerPlayer) =
        openThroughAe2(server, player) { access, phone -> access.openTerminal(player, phone) }
}

/**
 * Takes the same path as the plain terminal but calls openCraftingTerminal instead.
 */
object OpenAE2CraftingTerminalHandler : ServerNetworkPacketHandler<OpenAE2CraftingTerminalPacket> {
    override fun handle(packet: OpenAE2CraftingTerminalPacket, server: MinecraftServer, player: ServerPlayer) =
        openThroughAe2(server, player) { access, phone -> access.openCraftingTerminal(player, phone) }
}
