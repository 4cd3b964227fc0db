/*
 * Maps ids given by datapacks to server-side runs of the built-in apps. The first five call the
 * matching packet handler directly with a newly built packet, as if the player had sent it, so
 * that handler's checks apply unchanged. The last three only tell the player's client to open a
 * local screen. fromId resolves a datapack string to an entry, and execute runs it for one player.
 */
package com.selvomex.cobblemon_smartphone.api

import com.cobblemon.mod.common.client.pokedex.PokedexType
import com.selvomex.cobblemon_smartphone.network.handler.HealPokemonHandler
import com.selvomex.cobblemon_smartphone.network.handler.OpenCraftingTableHandler
import com.selvomex.cobblemon_smartphone.network.handler.OpenPCHandler
import com.selvomex.cobblemon_smartphone.network.handler.OpenPokedexHandler
import com.selvomex.cobblemon_smartphone.network.handler.server.OpenEnderChestHandler
import com.selvomex.cobblemon_smartphone.network.packet.HealPokemonPacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenCraftingTablePacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenEnderChestPacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenGpsScreenPacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenPCPacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenPokeInfoScreenPacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenPokedexPacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenStructureCompassScreenPacket
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * The built-in apps a datapack app or a screen's `function` effect can run on the server, by the
 * app's id (`heal` or `cobblemon_smartphone:heal`): each runs as a tap on that app does, with its
 * own checks, energy cost and cooldown.
 */
enum class DatapackActionFunction(val id: String, private val run: (MinecraftServer, ServerPlayer) -> Unit) {
    HEAL("heal", { server, player -> HealPokemonHandler.handle(HealPokemonPacket(), server, player) }),
    PC("pc", { server, player -> OpenPCHandler.handle(OpenPCPacket(), server, player) }),
    POKEDEX("pokedex", { server, player -> OpenPokedexHandler.handle(OpenPokedexPacket(PokedexType.NORMAL), server, player) }),
    CLOUD("cloud", { server, player -> OpenEnderChestHandler.handle(OpenEnderChestPacket(), server, player) }),
    CRAFTING("crafting", { server, player -> OpenCraftingTableHandler.handle(OpenCraftingTablePacket(), server, player) }),
    /**
     * GPS, PokeInfo and the compass are client screens, so the server only sends the open packet
     * and ignores its server argument.
     */
    GPS("gps", { _, player -> OpenGpsScreenPacket().sendToPlayer(player) }),
    POKEINFO("pokeinfo", { _, player -> OpenPokeInfoScreenPacket().sendToPlayer(player) }),
    STRUCTURE_COMPASS("structure_compass", { _, player -> OpenStructureCompassScreenPacket().sendToPlayer(player) });

    fun execute(server: MinecraftServer, player: ServerPlayer) = run(server, player)

    companion object {
        // Normalises before matching: trims, lowercases and drops a leading cobblemon_smartphone:
        // prefix, so " Cobblemon_Smartphone:PC " finds PC. Any other namespace, such as other:pc,
        // keeps its prefix and matches nothing, which gives null.
        fun fromId(id: String): DatapackActionFunction? {
            val key = id.trim().lowercase().removePrefix("cobblemon_smartphone:")
            return entries.firstOrNull { it.id == key }
        }
    }
}
