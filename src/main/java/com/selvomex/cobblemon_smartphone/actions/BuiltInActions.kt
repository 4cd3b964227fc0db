/*
 * Builds the mod's own apps and hands them to SmartphoneActionRegistry in one fixed order. The
 * four server apps and the two AE2 terminals are ServerAppAction instances: each tap builds a
 * fresh open-request packet for the server. The other apps are objects defined elsewhere. register
 * must run before anything lists apps from the registry.
 */
package com.selvomex.cobblemon_smartphone.actions

import com.cobblemon.mod.common.client.pokedex.PokedexType
import com.selvomex.cobblemon_smartphone.ModChecker
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionRegistry
import com.selvomex.cobblemon_smartphone.compat.ae2.AE2AccessHolder
import com.selvomex.cobblemon_smartphone.network.packet.OpenAE2CraftingTerminalPacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenAE2TerminalPacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenCraftingTablePacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenEnderChestPacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenPCPacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenPokedexPacket

/**
 * The apps the mod brings, registered at client setup; their icon names are those of
 * SmartphoneThemeRegistry.STANDARD_BUTTON_ACTIONS.
 */
object BuiltInActions {
    val PC = ServerAppAction("cobblemon_smartphone:pc", "pc", { OpenPCPacket() })
    val POKEDEX = ServerAppAction("cobblemon_smartphone:pokedex", "pokedex", { OpenPokedexPacket(PokedexType.NORMAL) })
    val CLOUD = ServerAppAction("cobblemon_smartphone:cloud", "cloud", { OpenEnderChestPacket() })
    val CRAFTING = ServerAppAction("cobblemon_smartphone:crafting", "crafting", { OpenCraftingTablePacket() })

    /**
     * Both AE2 apps share this check: the ae2 mod must be loaded and AE2AccessHolder must hold an
     * instance. It is re-read on each isEnabled call, so an instance set after registration takes
     * effect.
     */
    private fun ae2Available() = ModChecker.isModLoaded("ae2") && AE2AccessHolder.instance != null
    val AE2_TERMINAL = ServerAppAction("cobblemon_smartphone:ae2_terminal", "ae2", { OpenAE2TerminalPacket() }, ::ae2Available)
    val AE2_CRAFTING_TERMINAL =
        ServerAppAction("cobblemon_smartphone:ae2_crafting_terminal", "ae2", { OpenAE2CraftingTerminalPacket() }, ::ae2Available)

    /**
     * registerAction appends, so this list sets the order of getAllActions. An id registered again
     * is removed and re-added at the end.
     */
    fun register() {
        listOf(
            HealAction, PC, POKEDEX, CLOUD, CRAFTING, NotesAction, CalculatorAction, CalendarAction, AppStoreAction,
            RotomAppAction, AE2_TERMINAL, AE2_CRAFTING_TERMINAL, GpsAction, StructureCompassAction, PokeInfoAction, SocialAction,
        ).forEach(SmartphoneActionRegistry::registerAction)
    }
}
