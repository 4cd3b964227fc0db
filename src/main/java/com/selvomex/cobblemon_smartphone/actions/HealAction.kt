/*
 * Defines the heal button. Unlike the other app buttons, a click opens no screen: it plays the
 * click sound, sends a heal request packet to the server and then closes the open screen.
 */
package com.selvomex.cobblemon_smartphone.actions

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.network.packet.HealPokemonPacket
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation

object HealAction : SmartphoneAction {
    override val id = "cobblemon_smartphone:heal"
    override val texture = ResourceLocation.fromNamespaceAndPath(
        "cobblemon_smartphone",
        "textures/gui/buttons/heal.png"
    )
    override val hoverTexture = ResourceLocation.fromNamespaceAndPath(
        "cobblemon_smartphone",
        "textures/gui/buttons/heal_hover.png"
    )

    override fun onClick() {
        val mc = Minecraft.getInstance()
        // Without a client player, no sound plays and no packet is sent.
        val player = mc.player ?: return
        player.playSound(CobblemonSounds.POKEDEX_CLICK, 0.5f, 1.0f)
        // The heal itself happens on the server side. The client sends the request without
        // arguments and does not wait for a reply.
        HealPokemonPacket().sendToServer()
        mc.setScreen(null) // close smartphone immediately
    }

    override fun isEnabled(): Boolean =
        CobblemonSmartphone.config.features.enableHeal
}
