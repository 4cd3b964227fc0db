/*
 * Defines the notes button, with its id, textures and config switch. A click plays the click sound
 * and opens the notes screen, tinted with the context colour and bound to the context smartphone.
 */
package com.selvomex.cobblemon_smartphone.actions

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation

object NotesAction : SmartphoneAction {
    override val id = "cobblemon_smartphone:notes"
    override val texture = ResourceLocation.fromNamespaceAndPath(
        "cobblemon_smartphone",
        "textures/gui/buttons/notes.png"
    )
    override val hoverTexture = ResourceLocation.fromNamespaceAndPath(
        "cobblemon_smartphone",
        "textures/gui/buttons/notes_hover.png"
    )

    override fun onClick() {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        player.playSound(CobblemonSounds.POKEDEX_CLICK, 0.5f, 1.0f)
        // Without a context colour the sound still plays, but the click returns here and no notes
        // screen opens.
        val color = SmartphoneHelper.getContextColor() ?: return
        mc.setScreen(
            com.selvomex.cobblemon_smartphone.client.gui.NotesScreen(
                color, SmartphoneHelper.getContextSmartphone()
            )
        )
    }

    /**
     * The config flag is read on every call, so a changed config value turns the button on or off.
     */
    override fun isEnabled(): Boolean =
        CobblemonSmartphone.config.features.enableNotes
}
