/*
 * Defines the app store button of the smartphone menu, with its id, normal and hover textures, a
 * config switch that enables it, a click handler and a badge count. A click plays the click sound
 * and opens the app store screen for the context smartphone. The badge scans the client player's
 * main inventory and offhand for SD cards whose upgrade the current phone lacks, and reports how
 * many distinct upgrades are still waiting to be applied.
 */
package com.selvomex.cobblemon_smartphone.actions

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.upgrade.getSdCardUpgrade
import com.selvomex.cobblemon_smartphone.upgrade.hasUpgrade
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation

object AppStoreAction : SmartphoneAction {
    override val id = "cobblemon_smartphone:app_store"
    override val texture = ResourceLocation.fromNamespaceAndPath(
        "cobblemon_smartphone",
        "textures/gui/buttons/app_store.png"
    )
    override val hoverTexture = ResourceLocation.fromNamespaceAndPath(
        "cobblemon_smartphone",
        "textures/gui/buttons/app_store_hover.png"
    )

    override fun onClick() {
        val mc = Minecraft.getInstance()
        // With no client player, for example before a world is loaded, the click does nothing: no
        // sound and no screen.
        val player = mc.player ?: return
        player.playSound(CobblemonSounds.POKEDEX_CLICK, 0.5f, 1.0f)
        // A missing context colour does not cancel the click here, unlike the calculator, calendar
        // and notes buttons; the screen opens in red instead.
        val color = SmartphoneHelper.getContextColor() ?: SmartphoneColor.RED
        mc.setScreen(
            com.selvomex.cobblemon_smartphone.client.gui.AppStoreScreen(
                color, SmartphoneHelper.getContextSmartphone()
            )
        )
    }

    override fun isEnabled(): Boolean =
        CobblemonSmartphone.config.features.enableAppStore

    override fun badgeCount(): Int {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return 0
        // With no client player, or no smartphone found for the player, the badge count is 0 and
        // no inventory scan happens.
        val phone = SmartphoneHelper.getSmartphone(player) ?: return 0
        // Count distinct upgrade-ids for which the player holds a card but the phone hasn't yet got
        // the matching upgrade applied. Using a Set keeps us from double-counting duplicate cards
        // sitting in the inventory.
        val pending = mutableSetOf<String>()
        for (stack in player.inventory.items) {
            if (stack.item !is com.selvomex.cobblemon_smartphone.item.SdCardItem) continue
            val upgradeId = stack.getSdCardUpgrade() ?: continue
            if (!phone.hasUpgrade(upgradeId)) pending.add(upgradeId)
        }
        // The offhand slot is not part of inventory.items, so it is checked separately.
        val offhand = player.offhandItem
        if (offhand.item is com.selvomex.cobblemon_smartphone.item.SdCardItem) {
            offhand.getSdCardUpgrade()?.let { upgradeId ->
                if (!phone.hasUpgrade(upgradeId)) pending.add(upgradeId)
            }
        }
        // Example: two cards for upgrade A and one for B, with B already applied to the phone,
        // leave pending = {A}, so this returns 1.
        return pending.size
    }
}
