package com.selvomex.cobblemon_smartphone.util

import net.minecraft.core.registries.Registries
import net.minecraft.server.MinecraftServer
import net.neoforged.fml.ModList

/**
 * The biomes the GPS app can track, read on the server from the biome registry.
 */
object GpsDataProvider {
    /**
     * One biome: its id, the tags it is in, the dimensions whose generators can place it (empty
     * when none can) and the display name of the mod that adds it.
     */
    data class BiomeInfo(
        val id: String,
        val tags: List<String>,
        val dimensions: List<String>,
        val modName: String,
    )

    /** Every biome of the registry, sorted by id. */
    fun all(server: MinecraftServer): List<BiomeInfo> {
        /**
         * Collected once, before the loop, so each biome is tested against every level's possible
         * set without asking the generators again. Dimensions keep the order of server.allLevels.
         */
        val possibleByDimension = server.allLevels.map { level ->
            level.dimension().location().toString() to level.chunkSource.generator.biomeSource.possibleBiomes()
        }
        /**
         * registryOrThrow throws when the server has no biome registry. Output is sorted by id, so
         * it does not depend on registry order.
         */
        return server.registryAccess().registryOrThrow(Registries.BIOME).holders().map { holder ->
            val id = holder.key().location()
            BiomeInfo(
                id = id.toString(),
                tags = holder.tags().map { it.location().toString() }.toList().sorted(),
                dimensions = possibleByDimension.filter { (_, biomes) -> holder in biomes }.map { it.first },
                modName = modName(id.namespace),
            )
        }.toList().sortedBy { it.id }
    }

    /** The display name of the mod with id [namespace], or the namespace when no such mod is loaded. */
    fun modName(namespace: String): String =
        ModList.get().getModContainerById(namespace).map { it.modInfo.displayName }.orElse(namespace)
}
