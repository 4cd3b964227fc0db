/*
 * Carries the biome list back to the client along with the request id and a status. The encoder
 * writes the id, the status and a count, then four fields per entry. The decoder reads them back
 * in the same order into BiomeInfo objects. The file also defines the count-prefixed string-list
 * helpers that other packets in this package use for their list fields.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.GpsDataProvider
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Server -> client: the answer to a [RequestBiomeListPacket] with the same request id; the entries
 * are empty unless the status is SUCCESS.
 */
class BiomeListResponsePacket(
    val requestId: Long,
    val status: Status,
    val entries: List<GpsDataProvider.BiomeInfo>,
) : CobblemonSmartphoneNetworkPacket<BiomeListResponsePacket> {
    override val id: ResourceLocation = ID

    enum class Status { SUCCESS, RATE_LIMITED, ERROR }

    /**
     * The field order here must match decode exactly, since the stream has no field tags.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
        buffer.writeEnum(status)
        buffer.writeVarInt(entries.size)
        entries.forEach {
            // writeUtf rejects any string longer than MAX_ID characters, so an over-long id or
            // name makes encoding fail.
            buffer.writeUtf(it.id, MAX_ID)
            buffer.writeStrings(it.tags, MAX_ID)
            buffer.writeStrings(it.dimensions, MAX_ID)
            buffer.writeUtf(it.modName, MAX_ID)
        }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("biome_list_response")
        private const val MAX_ID = 256

        /**
         * The BiomeInfo arguments are evaluated in the order they are written, which is id, tags,
         * dimensions, mod name, the same order that encode wrote them in.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): BiomeListResponsePacket {
            val requestId = buffer.readVarLong()
            val status = buffer.readEnum(Status::class.java)
            val entries = List(buffer.readVarInt()) {
                GpsDataProvider.BiomeInfo(
                    buffer.readUtf(MAX_ID),
                    buffer.readStrings(MAX_ID),
                    buffer.readStrings(MAX_ID),
                    buffer.readUtf(MAX_ID),
                )
            }
            return BiomeListResponsePacket(requestId, status, entries)
        }
    }
}

/** A count, then each string capped at [maxLength]. */
internal fun RegistryFriendlyByteBuf.writeStrings(strings: List<String>, maxLength: Int) {
    // The count comes first so that the reader knows how many strings follow; an empty list writes
    // just a zero.
    writeVarInt(strings.size)
    strings.forEach { writeUtf(it, maxLength) }
}

/**
 * Reads the count, then exactly that many strings, each held to maxLength.
 */
internal fun RegistryFriendlyByteBuf.readStrings(maxLength: Int): List<String> = List(readVarInt()) { readUtf(maxLength) }
