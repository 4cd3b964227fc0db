/*
 * Contract for AE2 integration: opening terminals for a stack, checking binding and reach; client
 * setup does nothing unless overridden.
 */
package com.selvomex.cobblemon_smartphone.compat.ae2

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

interface AE2Access {
    fun openTerminal(player: ServerPlayer, stack: ItemStack)
    fun openCraftingTerminal(player: ServerPlayer, stack: ItemStack)
    fun isBound(stack: ItemStack): Boolean
    fun isReachable(player: ServerPlayer, stack: ItemStack): Boolean
    fun initializeClient() {}
}
