// Stand-in for Cobblemon's PokemonInteractionGUICreationEvent (the host is served by no registry): the
// interaction wheel for one of the player's Pokémon is being built; listeners add options to it.
package com.cobblemon.mod.common.api.events.pokemon.interaction

import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation
import java.util.UUID

class PokemonInteractionGUICreationEvent(val pokemonID: UUID) {
    private val wheel = LinkedHashMap<Orientation, InteractWheelOption>()
    val options: Map<Orientation, InteractWheelOption> get() = wheel

    /** Puts [option] at [orientation], replacing what was there. */
    fun addOption(orientation: Orientation, option: InteractWheelOption) {
        wheel[orientation] = option
    }

    /** Puts [option] in the first free place; it is left out when the wheel is full. */
    fun addFillingOption(option: InteractWheelOption) {
        Orientation.entries.firstOrNull { it !in wheel }?.let { wheel[it] = option }
    }
}
