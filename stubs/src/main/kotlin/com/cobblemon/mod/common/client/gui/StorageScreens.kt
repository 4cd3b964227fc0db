// Stand-in for Cobblemon's PC and Pokédex screens (the host is served by no registry): plain screens
// that open on the client when the server's OpenPCPacket or PokedexUIPacket arrives (see
// CobblemonNetwork.handleOnClient) and list, as text, the client's party or the species.
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.CobblemonClient
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

abstract class ListScreen(title: Component) : Screen(title) {
    abstract fun lines(): List<String>

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.drawString(font, title, 10, 10, -1)
        lines().forEachIndexed { i, line -> graphics.drawString(font, line, 10, 24 + i * 10, -1) }
    }
}

/** The PC; the client knows the party, shown beside it. */
class PCScreen : ListScreen(Component.literal("PC")) {
    override fun lines() = CobblemonClient.storage.party.slots.mapIndexed { i, p ->
        "Party ${i + 1}: " + (p?.let { "${it.getDisplayName().string} Lv ${it.level}" } ?: "-")
    }
}

class PokedexScreen : ListScreen(Component.literal("Pokédex")) {
    override fun lines() = PokemonSpecies.implemented.sortedBy { it.nationalPokedexNumber }
        .map { "#${it.nationalPokedexNumber} ${it.translatedName.string}" }
}
