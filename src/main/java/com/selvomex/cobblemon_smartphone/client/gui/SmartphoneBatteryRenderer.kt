package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.energy.getEnergy
import com.selvomex.cobblemon_smartphone.energy.getMaxEnergy
import com.selvomex.cobblemon_smartphone.energy.isInfiniteEnergy
import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeHelper
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.world.item.ItemStack

/**
 * The phone's battery in the top bezel, opposite the clock: a 10×5 battery in the pixels of the
 * phone's frame texture (131×207 compact, 211×207 large), whose (x, y) the callers pass, filled by
 * the phone's charge in the theme's battery colours.
 */
object SmartphoneBatteryRenderer {
    private const val WIDTH = 10
    private const val HEIGHT = 5
    private const val TOP = 14
    private const val COMPACT_LEFT = 107
    private const val LARGE_LEFT = 187

    private fun left(isLarge: Boolean) = if (isLarge) LARGE_LEFT else COMPACT_LEFT

    fun render(graphics: GuiGraphics, x: Int, y: Int, isLarge: Boolean, stack: ItemStack?) {
        // Nothing is drawn when energy is off or no phone can be found.
        if (!CobblemonSmartphone.config.energy.enableEnergy) return
        val phone = resolveSmartphone(stack) ?: return
        val colors = SmartphoneThemeHelper.resolveCurrentTheme(phone).colors
        val bx = x + left(isLarge)
        val by = y + TOP
        val max = getMaxEnergy(phone)
        // Infinite energy shows full. A max of zero shows empty rather than dividing by zero.
        val level = when {
            isInfiniteEnergy(phone) -> 1f
            max > 0 -> (getEnergy(phone).toFloat() / max).coerceIn(0f, 1f)
            else -> 0f
        }
        // The body is 9 pixels wide. The tenth column is a nub on rows 1 to 3 only.
        graphics.fill(bx, by, bx + WIDTH - 1, by + HEIGHT, colors.batteryBorder)
        graphics.fill(bx + WIDTH - 1, by + 1, bx + WIDTH, by + HEIGHT - 1, colors.batteryBorder)
        // The interior is 7 pixels wide, from bx+1 to bx+8, which a full charge fills exactly.
        graphics.fill(bx + 1, by + 1, bx + WIDTH - 2, by + HEIGHT - 1, colors.batteryEmpty)
        // For example, 40% charge gives round(7 × 0.4) = 3 pixels, drawn in the medium colour.
        val filled = Math.round((WIDTH - 3) * level)
        if (filled > 0) {
            val fill = when {
                // Above half is high, above a fifth is medium, anything lower is low.
                level > 0.5f -> colors.batteryHigh
                level > 0.2f -> colors.batteryMed
                else -> colors.batteryLow
            }
            graphics.fill(bx + 1, by + 1, bx + 1 + filled, by + HEIGHT - 1, fill)
        }
    }

    /** Whether the mouse, in the same frame-texture pixels, is over the battery. */
    fun isHovered(x: Int, y: Int, mouseX: Int, mouseY: Int, isLarge: Boolean): Boolean {
        val bx = x + left(isLarge)
        val by = y + TOP
        // The hit area is the whole 10×5, nub included.
        return mouseX in bx until bx + WIDTH && mouseY in by until by + HEIGHT
    }

    /**
     * The phone as the player carries it now: a screen keeps the stack it was opened with, while
     * the inventory gets the phone's newer copies. The same stack or the same phone in the hands or
     * inventory, else the player's phone.
     */
    fun resolveSmartphone(stack: ItemStack?): ItemStack? {
        // Without a player, the given stack is returned unchanged.
        val player = Minecraft.getInstance().player ?: return stack
        val carried = listOf(player.mainHandItem, player.offhandItem) + player.inventory.items
        if (stack != null) {
            (carried.firstOrNull { it === stack } ?: carried.firstOrNull { !it.isEmpty && ItemStack.isSameItem(it, stack) })
                ?.let { return it }
        }
        return SmartphoneHelper.getSmartphone(player)
    }
}
