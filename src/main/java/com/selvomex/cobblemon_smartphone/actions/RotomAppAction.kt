/*
 * Defines the Rotom button for the smartphone menu: a click opens the Rotom app screen, and the
 * button reports itself enabled only when the client config allows Rotom and the phone in context,
 * or else the local player's phone, is a Rotom phone.
 */
package com.selvomex.cobblemon_smartphone.actions

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.client.RotomScannerClientState
import com.selvomex.cobblemon_smartphone.client.gui.RotomAppScreen
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation

object RotomAppAction : SmartphoneAction {
    override val id = "cobblemon_smartphone:rotom"

    override val texture = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/rotom.png")
    override val hoverTexture = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/rotom_hover.png")

    /**
     * Needs a local player; the click sound plays before the colour check, so a click without a
     * context colour still sounds but opens no screen.
     */
    override fun onClick() {
        val player = Minecraft.getInstance().player ?: return
        player.playSound(CobblemonSounds.POKEDEX_CLICK, 0.5f, 1.0f)
        val color = SmartphoneHelper.contextColor ?: return
        // The context phone may be null here; only the colour must be present.
        Minecraft.getInstance().setScreen(RotomAppScreen(color, SmartphoneHelper.contextSmartphone))
    }

    override fun isEnabled(): Boolean {
        if (!RotomScannerClientState.getClientConfig().enableRotom) return false

        // Fall back to the phone carried by the local player when no phone is in context
        val phone = SmartphoneHelper.contextSmartphone ?: Minecraft.getInstance().player?.let { SmartphoneHelper.getSmartphone(it) } ?: return false
        return SmartphoneHelper.isRotomPhone(phone)
    }
}
