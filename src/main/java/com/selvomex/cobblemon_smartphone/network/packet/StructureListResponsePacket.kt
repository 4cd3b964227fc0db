/*
 * Carries the list of structures back to the client, along with the request id and a status. Each
 * entry writes an id, its list of dimensions using the shared writeStrings helper, and a mod name.
 * Every string is held to MAX_ID characters. The decoder rebuilds StructureInfo objects by reading
 * the fields in that same order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.StructureDataProvider
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Server -> client: the answer to a [RequestStructureListPacket] with the same request id; the
 * entries are empty unless the status is SUCCESS.
 */
class StructureListResponsePacket(
    val requestId: Long,
    val status: Status,
    val entries: List<StructureDataProvider.StructureInfo>,
) : CobblemonSmartphoneNetworkPacket<StructureListResponsePacket> {
    override val id: ResourceLocation = ID

    enum class Status { SUCCESS, RATE_LIMITED, ERROR }

    /**
     * The field order must match decode. Each entry is written as id, dimensions, mod name.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
        buffer.writeEnum(status)
        buffer.writeVarInt(entries.size)
        entries.forEach {
            buffer.writeUtf(it.id, MAX_ID)
            buffer.writeStrings(it.dimensions, MAX_ID)
            buffer.writeUtf(it.modName, MAX_ID)
        }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("structure_list_response")
        private const val MAX_ID = 256

        /**
         * The constructor arguments are evaluated left to right, so the id, dimensions and mod
         * name come off the stream in the order encode wrote them.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): StructureListResponsePacket {
            val requestId = buffer.readVarLong()
            val status = buffer.readEnum(Status::class.java)
            val entries = List(buffer.readVarInt()) {
                StructureDataProvider.StructureInfo(buffer.readUtf(MAX_ID), buffer.readStrings(MAX_ID), buffer.readUtf(MAX_ID))
            }
            return StructureListResponsePacket(requestId, status, entries)
        }
    }
}
