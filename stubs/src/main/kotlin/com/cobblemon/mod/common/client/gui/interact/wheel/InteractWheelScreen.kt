// Stand-in for Cobblemon's interaction wheel screen (the host is served by no registry): when the
// player interacts with one of their own Pokémon out in the world, the wheel is built by posting
// POKEMON_INTERACTION_GUI_CREATION (its listeners add the options) and opened; it lists each option
// by its place, and picking an enabled one presses it.
package com.cobblemon.mod.common.client.gui.interact.wheel

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

class InteractWheelScreen(private val options: Map<Orientation, InteractWheelOption>) : Screen(Component.literal("Interact")) {
    fun lines() = options.map { (place, option) ->
        "${place.name.lowercase()}: ${Component.translatable(option.tooltipText).string}" + if (option.enabled) "" else " (disabled)"
    }

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.drawString(font, title, 10, 10, -1)
        lines().forEachIndexed { i, line -> graphics.drawString(font, line, 10, 24 + i * 10, -1) }
    }

    /** Presses the option at [place], as a click on it does; false when there is none or it is disabled. */
    fun pick(place: Orientation): Boolean {
        val option = options[place]?.takeIf { it.enabled } ?: return false
        option.onPress()
        return true
    }

    companion object {
        /** Opens the wheel for [entity] when the client's player owns it; null (nothing opens) otherwise. */
        fun open(client: Minecraft, entity: PokemonEntity): InteractWheelScreen? {
            if (entity.ownerUUID == null || entity.ownerUUID != client.player?.uuid) return null
            val event = PokemonInteractionGUICreationEvent(entity.uuid)
            CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.post(event)
            return InteractWheelScreen(event.options).also { client.setScreen(it) }
        }
    }
}
