/*
 * Defines the calendar button, with its id, textures and config switch. A click plays the click
 * sound and opens the calendar screen, using the context colour and smartphone. The badge number
 * comes entirely from the shared client-side calendar state.
 */
package com.selvomex.cobblemon_smartphone.actions

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.client.CalendarClientState
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation

object CalendarAction : SmartphoneAction {
    override val id = "cobblemon_smartphone:calendar"
    override val texture = ResourceLocation.fromNamespaceAndPath(
        "cobblemon_smartphone",
        "textures/gui/buttons/calendar.png"
    )
    override val hoverTexture = ResourceLocation.fromNamespaceAndPath(
        "cobblemon_smartphone",
        "textures/gui/buttons/calendar_hover.png"
    )

    override fun onClick() {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        player.playSound(CobblemonSounds.POKEDEX_CLICK, 0.5f, 1.0f)

        // If no context colour is available, the click ends here after the sound, and no calendar
        // screen opens.
        val color = SmartphoneHelper.getContextColor() ?: return
        mc.setScreen(
            com.selvomex.cobblemon_smartphone.client.gui.CalendarScreen(
                color,
                SmartphoneHelper.getContextSmartphone()
            )
        )
    }

    override fun isEnabled(): Boolean =
        CobblemonSmartphone.config.features.enableCalendar

    /**
     * This object keeps no count of its own; any change to the calendar state shows up on the next
     * call.
     */
    override fun badgeCount(): Int = CalendarClientState.badgeCount()
}
