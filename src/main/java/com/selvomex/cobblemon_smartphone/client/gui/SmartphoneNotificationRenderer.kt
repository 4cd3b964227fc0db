/*
 * Paints a small yellow exclamation badge over the smartphone item icon whenever a notification
 * source is pending. renderItemDecoration is exposed as a static method for Java callers. It
 * checks the item type and hasNotifications, then fills a 6×6 pixel badge on a raised Z layer.
 * hasNotifications looks at unread DMs, unread social notifications, an incoming call and the
 * badge counts of enabled actions, and returns at the first hit.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.api.SmartphoneActionRegistry
import com.selvomex.cobblemon_smartphone.client.social.CallState
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.client.social.SocialNotificationCache
import com.selvomex.cobblemon_smartphone.item.SmartphoneItem
import com.selvomex.cobblemon_smartphone.social.CallStatus
import kotlin.jvm.JvmStatic
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.world.item.ItemStack

/**
 * Pixel-art gele "!" badge rechtsboven op de smartphone-icoon, zichtbaar bij
 * ongelezen DM's, social notificaties, inkomende oproepen of acties met een badge.
 */
object SmartphoneNotificationRenderer {

    /**
     * ARGB values: the border has alpha E0, so it is slightly translucent, while the other colours
     * are fully opaque.
     */
    private const val BORDER_COLOR   = 0xE01E1708.toInt() // #1E1708 donkere rand
    private const val YELLOW_BG      = 0xFFFACD15.toInt() // #FACD15 geel
    private const val YELLOW_SHADOW  = 0xFFEAB308.toInt() // #EAB308 schaduwgeel
    private const val EXCLAMATION_COLOR = 0xFF261A0C.toInt() // #261A0C donkerbruin

    /**
     * Returns true at the first non-empty source, so the order of checks only affects how much
     * work is done.
     */
    fun hasNotifications(stack: ItemStack): Boolean {
        if (SocialDmCache.unreadTotal > 0) return true
        if (SocialNotificationCache.unreadCount > 0) return true
        if (CallState.status == CallStatus.INCOMING) return true
        for (action in SmartphoneActionRegistry.getEnabledActions()) {
            if (action.badgeCount() > 0) return true
        }
        return false
    }

    @JvmStatic
    fun renderItemDecoration(guiGraphics: GuiGraphics, stack: ItemStack, x: Int, y: Int) {
        if (stack.item !is SmartphoneItem) return
        if (!hasNotifications(stack)) return

        val pose = guiGraphics.pose()
        pose.pushPose()
        // Lifts the badge in front of the item icon drawn in the same slot.
        pose.translate(0.0f, 0.0f, 200.0f)

        // The badge covers x+10 to x+16 and y+1 to y+7, the top-right corner of a 16 px slot.
        val bx = x + 10
        val by = y + 1

        // Badge met afgeschuinde hoeken en rand
        guiGraphics.fill(bx + 1, by, bx + 5, by + 1, BORDER_COLOR)
        guiGraphics.fill(bx + 1, by + 5, bx + 5, by + 6, BORDER_COLOR)
        guiGraphics.fill(bx, by + 1, bx + 1, by + 5, BORDER_COLOR)
        guiGraphics.fill(bx + 5, by + 1, bx + 6, by + 5, BORDER_COLOR)
        
        // Inner rows 1 to 3 are bright yellow and row 4 is the darker shadow strip.
        guiGraphics.fill(bx + 1, by + 1, bx + 5, by + 4, YELLOW_BG)
        guiGraphics.fill(bx + 1, by + 4, bx + 5, by + 5, YELLOW_SHADOW)
        
        // Uitroepteken
        guiGraphics.fill(bx + 2, by + 1, bx + 4, by + 3, EXCLAMATION_COLOR)
        // The stem fills rows 1 and 2, row 3 is left as a gap, and the dot sits in row 4, all in
        // the two middle columns.
        guiGraphics.fill(bx + 2, by + 4, bx + 4, by + 5, EXCLAMATION_COLOR)

        pose.popPose()
    }
}
