package com.selvomex.cobblemon_smartphone.item

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.api.SmartphoneStorageLinkRegistry
import com.selvomex.cobblemon_smartphone.client.SmartphoneClientItemHandler
import com.selvomex.cobblemon_smartphone.energy.getEnergy
import com.selvomex.cobblemon_smartphone.energy.getMaxEnergy
import com.selvomex.cobblemon_smartphone.energy.isInfiniteEnergy
import com.selvomex.cobblemon_smartphone.util.RotomScannerHelper
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.item.context.UseOnContext
import net.minecraft.world.level.Level

/**
 * The smartphone of one [color]. Using it opens the phone on the client (a Rotom phone aimed at a
 * Pokémon locks it as the Rotom's scan target instead); using it on a block tries the registered
 * storage links.
 */
class SmartphoneItem(
    val color: SmartphoneColor,
    properties: Properties = Properties().stacksTo(1),
) : Item(properties) {

    /**
     * The server only reports success. Opening the phone and choosing a scan target happen on the
     * client, which sends packets as needed.
     */
    override fun use(level: Level, player: Player, usedHand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.getItemInHand(usedHand)
        if (level.isClientSide) {
            // A Rotom phone aimed at a Pokémon within the scan radius asks the Rotom to scan it
            // first, instead of opening.
            val target = if (SmartphoneHelper.isRotomPhone(stack) && SmartphoneClientItemHandler.isClientManualScanEnabled())
                // The target is null when the phone isn't a Rotom phone, manual scan is off on the
                // client, or no Pokémon is aimed at within the radius.
                RotomScannerHelper.findTargetedPokemon(player, SmartphoneClientItemHandler.getClientScanRadius()) else null
            if (target != null) SmartphoneClientItemHandler.sendScanPriorityPacket(target.id)
            else SmartphoneClientItemHandler.handleUseOnClient(player, color, stack)
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server. The stack is
        // returned unchanged.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide)
    }

    /** The first storage link that takes the clicked block wins. */
    override fun useOn(context: UseOnContext): InteractionResult {
        val stack = context.itemInHand
        // Links are tried in registry order. A null result means that link doesn't handle the
        // block.
        for (link in SmartphoneStorageLinkRegistry.getAll()) {
            link.tryLink(context, stack)?.let { return it }
        }
        // When no link takes the block, PASS lets the click fall through to normal handling.
        return InteractionResult.PASS
    }

    override fun appendHoverText(
        stack: ItemStack,
        context: TooltipContext,
        tooltipComponents: MutableList<Component>,
        tooltipFlag: TooltipFlag,
    ) {
        // With energy off, the tooltip shows no energy line at all.
        if (!CobblemonSmartphone.config.energy.enableEnergy) return
        if (stack.isInfiniteEnergy()) {
            tooltipComponents.add(Component.translatable("tooltip.cobblemon_smartphone.energy_rotom_infinite").withStyle(ChatFormatting.AQUA))
            return
        }
        val current = stack.getEnergy()
        val max = stack.getMaxEnergy()
        // For example, 2,500 of 10,000 gives 25. The value is truncated, so 9,999 of 10,000 shows
        // 99. A maximum of 0 or less shows 0.
        val percent = if (max > 0) (current.toDouble() / max * 100).toInt() else 0
        // %,d adds grouping separators for the default locale, e.g. 10000 as "10,000" in English.
        tooltipComponents.add(
            Component.translatable("tooltip.cobblemon_smartphone.energy_status", "%,d".format(current), "%,d".format(max), percent)
                .withStyle(ChatFormatting.GRAY)
        )
    }
}
