/*
 * Carries the outcome of a structure search back to the client. It writes the request id, a
 * status, the dimension name and an optional block position that sits behind a presence flag. The
 * decoder reads these in the same order and sets the position to null when the flag is false.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.core.BlockPos
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Server -> client: the answer to a [RequestStructureSearchPacket] with the same request id, with
 * the structure's position in [dimension] when it was found.
 */
class StructureSearchResultPacket(
    val requestId: Long,
    val status: Status,
    val dimension: String,
    val pos: BlockPos?,
) : CobblemonSmartphoneNetworkPacket<StructureSearchResultPacket> {
    override val id: ResourceLocation = ID

    enum class Status { FOUND, NOT_FOUND, RATE_LIMITED, ERROR }

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
        buffer.writeEnum(status)
        // Both encode and decode limit the dimension string to 64 characters.
        buffer.writeUtf(dimension, 64)
        // The flag lets the packet carry no position at all, and in that case nothing follows it.
        buffer.writeBoolean(pos != null)
        pos?.let { buffer.writeBlockPos(it) }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("structure_search_result")

        /**
         * The positional arguments are read in encode's order: id, status, dimension, flag, then
         * the position if there is one.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): StructureSearchResultPacket = StructureSearchResultPacket(
            buffer.readVarLong(),
            buffer.readEnum(Status::class.java),
            buffer.readUtf(64),
            if (buffer.readBoolean()) buffer.readBlockPos() else null,
        )
    }
}
