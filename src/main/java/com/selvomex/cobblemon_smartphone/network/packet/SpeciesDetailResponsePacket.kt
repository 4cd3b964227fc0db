/*
 * Carries the full species data back to the client, one SpeciesDetail per form, with the request
 * id and a status. The private writeDetail and readDetail extensions go through the same long and
 * fixed field order. Nested lists such as abilities, evolutions with their methods, moves and
 * spawn entries each get a VarInt count first. Nullable strings travel as "" and come back as
 * null. The stats blocks are six VarInts in a fixed order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider.AbilityInfo
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider.EvoInfo
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider.LocalizedText
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider.MoveInfo
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider.SpawnInfo
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider.SpeciesDetail
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider.StatsInfo
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Server -> client: the answer to a [RequestSpeciesDetailPacket] with the same request id: one
 * detail per form of the species, empty unless the status is SUCCESS.
 */
class SpeciesDetailResponsePacket(
    val requestId: Long,
    val status: Status,
    val details: List<SpeciesDetail>,
) : CobblemonSmartphoneNetworkPacket<SpeciesDetailResponsePacket> {
    override val id: ResourceLocation = ID

    enum class Status { SUCCESS, NOT_FOUND, RATE_LIMITED, ERROR }

    /**
     * The status goes first as an enum. After it come a detail count and the details themselves.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
        buffer.writeEnum(status)
        buffer.writeVarInt(details.size)
        details.forEach { buffer.writeDetail(it) }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("species_detail_response")
        private const val MAX = 256

        fun decode(buffer: RegistryFriendlyByteBuf): SpeciesDetailResponsePacket {
            val requestId = buffer.readVarLong()
            val status = buffer.readEnum(Status::class.java)
            // The request id and the status are read into locals first, so that they come off the
            // stream before the details.
            return SpeciesDetailResponsePacket(requestId, status, List(buffer.readVarInt()) { buffer.readDetail() })
        }

        /**
         * Every string is held to MAX characters. Changing the order of any write here needs the
         * same change in readDetail.
         */
        private fun RegistryFriendlyByteBuf.writeDetail(d: SpeciesDetail) {
            writeUtf(d.speciesId, MAX); writeUtf(d.name, MAX); writeVarInt(d.dex)
            // A null secondary type is sent as "", and readDetail turns "" back into null.
            writeUtf(d.primaryType, MAX); writeUtf(d.secondaryType ?: "", MAX)
            writeFloat(d.height); writeFloat(d.weight)
            // The base stats come before the EV yield, each as six VarInts from writeStats.
            writeStats(d.baseStats); writeStats(d.evYield)
            writeVarInt(d.abilities.size)
            // Each ability is written as its name, its hidden flag and its description key.
            d.abilities.forEach { writeUtf(it.name, MAX); writeBoolean(it.isHidden); writeUtf(it.descriptionKey, MAX) }
            // A missing pre-evolution is sent as "", just like the secondary type.
            writeUtf(d.preEvolution ?: "", MAX)
            writeVarInt(d.evolutions.size)
            // Each evolution writes its target name, then a count of methods, and each method
            // writes its key and its argument list.
            d.evolutions.forEach { evo ->
                writeUtf(evo.targetName, MAX)
                writeVarInt(evo.methods.size)
                evo.methods.forEach { writeUtf(it.key, MAX); writeStrings(it.args, MAX) }
            }
            writeVarInt(d.moves.size)
            // Each move is seven fields: level, name, method, type, category, power and accuracy.
            d.moves.forEach {
                writeVarInt(it.level); writeUtf(it.name, MAX); writeUtf(it.method, MAX); writeUtf(it.type, MAX)
                writeUtf(it.category, MAX); writeVarInt(it.power); writeVarInt(it.accuracy)
            }
            writeVarInt(d.catchRate); writeVarInt(d.baseExp); writeUtf(d.growthRate, MAX); writeVarInt(d.baseFriendship)
            writeStrings(d.eggGroups, MAX); writeVarInt(d.eggCycles); writeFloat(d.maleRatio)
            writeVarInt(d.spawnEntries.size)
            // Each spawn entry writes its biome list, its minimum and maximum level and its weight
            // as a float.
            d.spawnEntries.forEach { writeStrings(it.biomes, MAX); writeVarInt(it.minLevel); writeVarInt(it.maxLevel); writeFloat(it.weight) }
            // These three fields end each detail: the spawn biome list, the available forms and
            // the selected form.
            writeStrings(d.spawnBiomes, MAX); writeStrings(d.availableForms, MAX); writeUtf(d.selectedForm, MAX)
        }

        /**
         * The named arguments are evaluated in the order written, which is the stream order. An
         * empty secondary type or pre-evolution, whether it was sent as null or as "", arrives as
         * null.
         */
        private fun RegistryFriendlyByteBuf.readDetail() = SpeciesDetail(
            speciesId = readUtf(MAX), name = readUtf(MAX), dex = readVarInt(),
            primaryType = readUtf(MAX), secondaryType = readUtf(MAX).ifEmpty { null },
            height = readFloat(), weight = readFloat(),
            baseStats = readStats(), evYield = readStats(),
            abilities = List(readVarInt()) { AbilityInfo(readUtf(MAX), readBoolean(), readUtf(MAX)) },
            preEvolution = readUtf(MAX).ifEmpty { null },
            evolutions = List(readVarInt()) { EvoInfo(readUtf(MAX), List(readVarInt()) { LocalizedText(readUtf(MAX), readStrings(MAX)) }) },
            moves = List(readVarInt()) {
                // The arguments are positional and read in writeDetail's order, level first and
                // accuracy last.
                MoveInfo(readVarInt(), readUtf(MAX), readUtf(MAX), readUtf(MAX), readUtf(MAX), readVarInt(), readVarInt())
            },
            catchRate = readVarInt(), baseExp = readVarInt(), growthRate = readUtf(MAX), baseFriendship = readVarInt(),
            eggGroups = readStrings(MAX), eggCycles = readVarInt(), maleRatio = readFloat(),
            spawnEntries = List(readVarInt()) { SpawnInfo(readStrings(MAX), readVarInt(), readVarInt(), readFloat()) },
            spawnBiomes = readStrings(MAX), availableForms = readStrings(MAX), selectedForm = readUtf(MAX),
        )

        /**
         * Order: hp, attack, defence, special attack, special defence, speed; readStats must use
         * the same order.
         */
        private fun RegistryFriendlyByteBuf.writeStats(s: StatsInfo) =
            listOf(s.hp, s.attack, s.defence, s.specialAttack, s.specialDefence, s.speed).forEach { writeVarInt(it) }

        /**
         * The six VarInts go into the StatsInfo constructor positions in the same order that
         * writeStats wrote them.
         */
        private fun RegistryFriendlyByteBuf.readStats() =
            StatsInfo(readVarInt(), readVarInt(), readVarInt(), readVarInt(), readVarInt(), readVarInt())
    }
}
