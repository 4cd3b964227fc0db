/*
 * Carries the species list back to the client, along with the request id and a status. Each entry
 * is five fields, and a null secondary type is sent as an empty string. The decoder reads the
 * entries back in the same order and turns an empty secondary type into null.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Server -> client: the answer to a [RequestSpeciesListPacket] with the same request id; the list
 * is empty unless the status is SUCCESS.
 */
class SpeciesListResponsePacket(
    val requestId: Long,
    val status: Status,
    val species: List<PokeInfoDataProvider.SpeciesInfo>,
) : CobblemonSmartphoneNetworkPacket<SpeciesListResponsePacket> {
    override val id: ResourceLocation = ID

    enum class Status { SUCCESS, RATE_LIMITED, ERROR }

    /**
     * Order: request id, status, count, then id, name, dex number, primary type and secondary type
     * for each entry.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
        buffer.writeEnum(status)
        buffer.writeVarInt(species.size)
        species.forEach {
            buffer.writeUtf(it.speciesId, MAX)
            buffer.writeUtf(it.name, MAX)
            buffer.writeVarInt(it.dexNumber)
            buffer.writeUtf(it.primaryType, MAX)
            buffer.writeUtf(it.secondaryType ?: "", MAX)
        }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("species_list_response")
        /**
         * Every string field here, the display name included, must fit in 128 characters.
         */
        private const val MAX = 128

        /**
         * The SpeciesInfo arguments are read in the order they are written. An empty secondary
         * type becomes null, so a null one round-trips as null.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): SpeciesListResponsePacket {
            val requestId = buffer.readVarLong()
            val status = buffer.readEnum(Status::class.java)
            val species = List(buffer.readVarInt()) {
                PokeInfoDataProvider.SpeciesInfo(
                    buffer.readUtf(MAX), buffer.readUtf(MAX), buffer.readVarInt(), buffer.readUtf(MAX),
                    buffer.readUtf(MAX).ifEmpty { null },
                )
            }
            return SpeciesListResponsePacket(requestId, status, species)
        }
    }
}
