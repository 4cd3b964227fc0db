package com.selvomex.cobblemon_smartphone.util

import net.minecraft.core.registries.Registries
import net.minecraft.server.MinecraftServer

/**
 * The structures the structure compass can track, read on the server from the structure registry.
 */
object StructureDataProvider {
    /** One structure: its id, the dimensions it can generate in and the display name of its mod. */
    data class StructureInfo(
        val id: String,
        val dimensions: List<String>,
        val modName: String,
    )

    /**
     * Every structure of the registry, sorted by id. A structure can generate in a dimension when
     * one of its biomes is possible there.
     */
    fun all(server: MinecraftServer): List<StructureInfo> {
        val possibleByDimension = server.allLevels.map { level ->
            level.dimension().location().toString() to level.chunkSource.generator.biomeSource.possibleBiomes()
        }
        return server.registryAccess().registryOrThrow(Registries.STRUCTURE).holders().map { holder ->
            val id = holder.key().location()
            val biomes = holder.value().biomes()
            StructureInfo(
                id = id.toString(),
                dimensions = possibleByDimension.filter { (_, possible) -> biomes.any { it in possible } }.map { it.first },
                modName = GpsDataProvider.modName(id.namespace),
            )
        }.toList().sortedBy { it.id }
    }
}
