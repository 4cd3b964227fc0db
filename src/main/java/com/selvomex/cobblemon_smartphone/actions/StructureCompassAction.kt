/*
 * Home-screen button that opens the structure compass screen locally in the phone's colour. It
 * uses the GPS config switch, so turning GPS off hides this app together with the GPS app.
 */
package com.selvomex.cobblemon_smartphone.actions

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.client.gui.StructureCompassScreen
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation

/** Opens the structure compass app in the phone's colour; it is part of the GPS feature. */
object StructureCompassAction : SmartphoneAction {
    override val id = "cobblemon_smartphone:structure_compass"
    override val texture: ResourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/structure_compass.png")
    override val hoverTexture: ResourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/structure_compass_hover.png")

    override fun onClick() {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        player.playSound(CobblemonSounds.POKEDEX_CLICK, 0.5f, 1.0f)
        // A missing context colour leaves the screen unchanged after the click sound. The phone
        // from SmartphoneHelper is passed to the screen with the colour.
        val color = SmartphoneHelper.contextColor ?: return
        mc.setScreen(StructureCompassScreen(color, SmartphoneHelper.contextSmartphone))
    }

    override fun isEnabled(): Boolean = CobblemonSmartphone.config.features.enableGps
}
