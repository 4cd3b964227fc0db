/*
 * Home-screen button that opens the PokeInfo screen locally. Unlike the GPS and compass apps it
 * has no config switch, so it always shows.
 */
package com.selvomex.cobblemon_smartphone.actions

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.client.gui.PokeInfoScreen
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation

/** Opens PokeInfo, the species list, in the phone's colour. */
object PokeInfoAction : SmartphoneAction {
    override val id = "cobblemon_smartphone:pokeinfo"
    override val texture: ResourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/pokeinfo.png")
    override val hoverTexture: ResourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/pokeinfo_hover.png")

    override fun onClick() {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        player.playSound(CobblemonSounds.POKEDEX_CLICK, 0.5f, 1.0f)
        // With no context colour in SmartphoneHelper the sound still plays but the current screen
        // stays. Otherwise the current phone from SmartphoneHelper is passed along with the
        // colour.
        val color = SmartphoneHelper.contextColor ?: return
        mc.setScreen(PokeInfoScreen(color, SmartphoneHelper.contextSmartphone))
    }

    override fun isEnabled(): Boolean = true
}
