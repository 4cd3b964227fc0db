package com.selvomex.cobblemon_smartphone.actions

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.network.packet.CobblemonSmartphoneNetworkPacket
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation

/**
 * An app whose work is done by the server (it opens a menu or a screen there): a tap sends
 * [request] and closes the phone, as HealAction does.
 */
class ServerAppAction(
    override val id: String,
    iconName: String,
    private val request: () -> CobblemonSmartphoneNetworkPacket<*>,
    private val enabled: () -> Boolean = { true },
) : SmartphoneAction {
    override val texture: ResourceLocation =
        ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/$iconName.png")
    override val hoverTexture: ResourceLocation =
        ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/${iconName}_hover.png")

    override fun onClick() {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        player.playSound(CobblemonSounds.POKEDEX_CLICK, 0.5f, 1.0f)
        // Each tap builds a fresh packet from [request]. Clearing the screen afterwards closes the
        // phone so the server's menu or screen can take its place.
        request().sendToServer()
        mc.setScreen(null)
    }

    // Evaluated each time the registry filters, so conditions such as the AE2 check are read
    // afresh.
    override fun isEnabled(): Boolean = enabled()
}
