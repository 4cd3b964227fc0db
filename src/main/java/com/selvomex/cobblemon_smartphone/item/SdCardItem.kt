package com.selvomex.cobblemon_smartphone.item

import com.selvomex.cobblemon_smartphone.upgrade.SmartphoneUpgradeRegistry
import com.selvomex.cobblemon_smartphone.upgrade.getSdCardUpgrade
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import kotlin.jvm.JvmStatic

/**
 * Item that stores a single smartphone upgrade. Its name, tooltip and
 * tint colour reflect the upgrade stored on the stack.
 */
class SdCardItem(properties: Properties = Properties().stacksTo(16)) : Item(properties) {

    /**
     * Show which upgrade is stored in the item name.  When empty, the
     * default translated name is used.
     */
    override fun getName(stack: ItemStack): Component {
        // A card with no stored upgrade keeps the plain translated item name.
        val upgradeId = stack.getSdCardUpgrade() ?: return super.getName(stack)
        val upgradeLabel = resolveUpgradeLabel(upgradeId)
        return Component.translatable("item.cobblemon_smartphone.sd_card.named", upgradeLabel)
    }

    override fun appendHoverText(
        stack: ItemStack,
        context: TooltipContext,
        tooltipComponents: MutableList<Component>,
        tooltipFlag: TooltipFlag,
    ) {
        val upgradeId = stack.getSdCardUpgrade()
        // An empty card shows only the grey "empty" line and skips the usage hint.
        if (upgradeId == null) {
            tooltipComponents.add(
                Component.translatable("tooltip.cobblemon_smartphone.sd_card.empty")
                    .withStyle(ChatFormatting.GRAY)
            )
            return
        }

        // Order is fixed: the contained upgrade first, then the usage hint beneath it.
        tooltipComponents.add(
            Component.translatable(
                "tooltip.cobblemon_smartphone.sd_card.contains",
                resolveUpgradeLabel(upgradeId)
            ).withStyle(ChatFormatting.AQUA)
        )
        tooltipComponents.add(
            Component.translatable("tooltip.cobblemon_smartphone.sd_card.usage")
                .withStyle(ChatFormatting.DARK_GRAY)
        )
    }

    companion object {

        fun resolveUpgradeLabel(upgradeId: String): Component {
            val def = SmartphoneUpgradeRegistry.getUpgradeByNbtKey(upgradeId)
            // Unregistered keys try a per-key translation and otherwise show the raw key, so the
            // label is never blank.
            return def?.displayName ?: Component.translatableWithFallback(
                "upgrade.cobblemon_smartphone.$upgradeId",
                upgradeId
            )
        }

        // ── Tint ──────────────────────────────────────────────────────

        /**
         * Static fallback palette so unregistered upgrades still get a stable,
         * visible colour.
         */
        private val FALLBACK_PALETTE = intArrayOf(
            0x4FC3F7,  // light blue
            0x81C784,  // green
            0xFFB74D,  // amber
            0xBA68C8,  // purple
            0xE57373,  // red
            0x4DB6AC,  // teal
            0xFFD54F,  // gold
            0x7986CB,  // indigo
        )

        /**
         * Returns the opaque ARGB tint for the stack: the registered upgrade's
         * accent colour, a palette colour picked from the key's hash for
         * unregistered upgrades, or a light grey when the card is empty.
         */
        @JvmStatic
        fun getTintColor(stack: ItemStack): Int {
            val upgradeId = stack.getSdCardUpgrade()
                ?: return 0xFFCFD8DC.toInt()

            // Fallback is chosen by hash, so the same unregistered key keeps the same palette
            // colour.
            val def = SmartphoneUpgradeRegistry.getUpgradeByNbtKey(upgradeId)
            // Clearing the sign bit keeps the index non-negative even when hashCode is negative;
            // with 8 entries the index is always 0 to 7.
            val rgb24 = def?.accentColor
                ?: FALLBACK_PALETTE[(upgradeId.hashCode() and Int.MAX_VALUE) % FALLBACK_PALETTE.size]

            // Forces alpha to 0xFF and drops any high byte of the accent, so the tint is always
            // opaque; e.g. accent 0x4FC3F7 becomes 0xFF4FC3F7.
            return 0xFF000000.toInt() or (rgb24 and 0x00FFFFFF)
        }
    }
}
