/*
 * Defines a stackable battery upgrade item whose display name and tooltip come from data stored on
 * the stack, not only from the constructor values. getName swaps in a translated name when the
 * stack carries a custom upgrade key different from this item's own key. appendHoverText shows the
 * stack's extra capacity and then a usage line.
 */
package com.selvomex.cobblemon_smartphone.item

import com.selvomex.cobblemon_smartphone.upgrade.getBatteryExtraCapacity
import com.selvomex.cobblemon_smartphone.upgrade.getCustomBatteryUpgradeKey

import net.minecraft.network.chat.Component
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag

/**
 * Smartphone battery capacity upgrade item.
 */
class BatteryUpgradeItem(
    val tier: Int,
    val upgradeKey: String,
    val bonusCapacity: Int,
    properties: Properties = Properties().stacksTo(16)
) : Item(properties) {

    override fun getName(stack: ItemStack): Component {
        val customKey = stack.getCustomBatteryUpgradeKey()
        // A custom key equal to upgradeKey falls through to the normal name, so only stacks
        // carrying another key get the alternate name; the raw key is shown if no translation
        // exists.
        if (customKey != null && customKey != upgradeKey) {
            return Component.translatableWithFallback(
                "upgrade.cobblemon_smartphone.$customKey",
                customKey
            )
        }

        return super.getName(stack)
    }

    override fun appendHoverText(
        stack: ItemStack,
        context: TooltipContext,
        tooltipComponents: MutableList<Component>,
        tooltipFlag: TooltipFlag
    ) {
        // The value is read from the stack, not from bonusCapacity, and %,d groups digits by
        // locale, e.g. 50000 becomes "50,000" in an English locale.
        val effectiveBonus = stack.getBatteryExtraCapacity()

        tooltipComponents.add(
            Component.translatable(
                "tooltip.cobblemon_smartphone.battery_upgrade.bonus",
                "%,d".format(effectiveBonus)
            ).withStyle(net.minecraft.ChatFormatting.GREEN)
        )

        tooltipComponents.add(
            Component.translatable(
                "tooltip.cobblemon_smartphone.battery_upgrade.usage"
            ).withStyle(net.minecraft.ChatFormatting.DARK_GRAY)
        )
    }
}
