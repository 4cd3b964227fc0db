/*
 * Home-screen button that opens the GPS screen on the client. It shows only while the config's GPS
 * feature is on.
 */
package com.selvomex.cobblemon_smartphone.actions

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.client.gui.GpsScreen
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation

/** Opens the GPS app in the phone's colour. */
object GpsAction : SmartphoneAction {
    override val id = "cobblemon_smartphone:gps"
    override val texture: ResourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/gps.png")
    override val hoverTexture: ResourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/gps_hover.png")

    override fun onClick() {
        val mc = Minecraft.getInstance()
        // Without a player, as when no world is loaded, the tap does nothing, not even the sound.
        val player = mc.player ?: return
        player.playSound(CobblemonSounds.POKEDEX_CLICK, 0.5f, 1.0f)
        // The screen takes the colour of the phone the home screen was opened from. Without that
        // context the click sound plays but no screen opens.
        val color = SmartphoneHelper.contextColor ?: return
        mc.setScreen(GpsScreen(color, SmartphoneHelper.contextSmartphone))
    }

    override fun isEnabled(): Boolean = CobblemonSmartphone.config.features.enableGps
}
