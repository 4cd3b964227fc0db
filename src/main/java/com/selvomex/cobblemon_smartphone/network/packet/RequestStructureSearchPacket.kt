/*
 * Builds and reads the client request to search for one structure, sending a request id followed
 * by the structure's id string; decode reads them back in that same order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 클라이언트 -> 서버: 특정 구조물 탐색을 요청한다.
 */
class RequestStructureSearchPacket(
    val requestId: Long,
    val structureId: String
) : CobblemonSmartphoneNetworkPacket<RequestStructureSearchPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
        // Caps the id at 128 characters, and decode reads with the same limit, so both sides agree
        // on the longest accepted id.
        buffer.writeUtf(structureId, 128)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("request_structure_search")

        fun decode(buffer: RegistryFriendlyByteBuf): RequestStructureSearchPacket =
            RequestStructureSearchPacket(buffer.readVarLong(), buffer.readUtf(128))
    }
}
