// Stand-in for Cobblemon's main object (the host is served by no registry): each player's party, PC
// and Pokédex, loaded from the world's cobblemon/<uuid>.dat when first asked for and written when the
// host saves the player. The launcher (standin.Host) calls reset, serverTick and savePlayerData.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.pokedex.PokedexManager
import com.cobblemon.mod.common.api.scheduling.ServerScheduler
import com.cobblemon.mod.common.api.storage.PCStore
import com.cobblemon.mod.common.api.storage.PlayerPartyStore
import com.cobblemon.mod.common.battles.BattleRegistry
import com.cobblemon.mod.common.trade.TradeManager
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.NbtIo
import net.minecraft.nbt.Tag
import net.minecraft.server.level.ServerPlayer
import standin.Host

object Cobblemon {
    val playerDataManager = PlayerDataManager()

    private val players = ConcurrentHashMap<UUID, PlayerPokemonData>()

    fun playerData(uuid: UUID): PlayerPokemonData = players.getOrPut(uuid) { load(uuid) }

    private fun file(uuid: UUID) = Host.server()?.worldPath?.resolve("cobblemon")?.resolve("$uuid.dat")

    private fun load(uuid: UUID) = PlayerPokemonData(uuid).apply {
        val file = file(uuid)?.takeIf { Files.exists(it) } ?: return@apply
        val tag = NbtIo.readCompressed(file)
        party.loadFromNBT(Host.registryAccess(), tag.getList("Party", Tag.TAG_COMPOUND.toInt()))
        pc.loadFromNBT(Host.registryAccess(), tag.getList("PC", Tag.TAG_COMPOUND.toInt()))
        pokedex.loadFromNBT(tag.getCompound("Pokedex"))
    }

    fun savePlayerData(uuid: UUID) {
        val data = players[uuid] ?: return
        val file = file(uuid) ?: return
        Files.createDirectories(file.parent)
        NbtIo.writeCompressed(CompoundTag().apply {
            put("Party", data.party.saveToNBT(Host.registryAccess()))
            put("PC", data.pc.saveToNBT(Host.registryAccess()))
            put("Pokedex", data.pokedex.saveToNBT())
        }, file)
    }

    /** A new server: nothing of the last one's players, tasks, battles or trades is kept. */
    fun reset() {
        players.clear()
        ServerScheduler.clear()
        BattleRegistry.clear()
        TradeManager.clear()
    }

    fun serverTick() = ServerScheduler.tick()
}

class PlayerPokemonData(uuid: UUID) {
    val party = PlayerPartyStore(uuid)
    val pc = PCStore(uuid)
    val pokedex = PokedexManager()
}

class PlayerDataManager {
    fun getPokedexData(player: ServerPlayer) = getPokedexData(player.uuid)

    fun getPokedexData(uuid: UUID): PokedexManager = Cobblemon.playerData(uuid).pokedex
}
