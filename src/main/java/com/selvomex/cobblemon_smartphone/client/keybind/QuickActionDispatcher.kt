package com.selvomex.cobblemon_smartphone.client.keybind

import com.selvomex.cobblemon_smartphone.api.QuickActionBindings
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionRegistry
import com.selvomex.cobblemon_smartphone.item.SmartphoneItem
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component

/**
 * Runs the app bound to a quick-action slot without opening the phone, or tells the player why not.
 */
object QuickActionDispatcher {
    fun trigger(slot: Int) {
        val player = Minecraft.getInstance().player ?: return
        // slot is 0-based; messages show it as slot + 1.
        val actionId = QuickActionBindings.currentBindings()[slot]
        if (actionId == null) {
            player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.quick_action.unbound", slot + 1), true)
            return
        }
        // Only enabled actions count. A binding to a disabled or unknown action reports it as
        // unavailable.
        val action = SmartphoneActionRegistry.getEnabledActions().firstOrNull { it.id == actionId }
        if (action == null) {
            player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.quick_action.unavailable", actionId), true)
            return
        }
        // The apps read the phone and its colour from the context, as when tapped on the home screen.
        SmartphoneHelper.contextSmartphone = null
        val phone = SmartphoneHelper.getSmartphone(player)
        if (phone == null) {
            player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.no_smartphone"), true)
            return
        }
        SmartphoneHelper.contextSmartphone = phone
        // The found stack must hold a SmartphoneItem; otherwise the cast throws.
        SmartphoneHelper.contextColor = (phone.item as SmartphoneItem).color
        action.onClick()
    }
}
