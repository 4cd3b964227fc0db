package com.selvomex.cobblemon_smartphone.api

import net.minecraft.world.InteractionResult
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.context.UseOnContext

/**
 * Mod-registered rule for opening a modded storage block through the smartphone Links feature.
 */
interface SmartphoneStorageLink {
    val id: String

    /**
     * Returning null declines the block so the next registered link can be tried; a non-null
     * result ends the search.
     */
    fun tryLink(
        context: UseOnContext,
        smartphoneStack: ItemStack,
    ): InteractionResult?
}
