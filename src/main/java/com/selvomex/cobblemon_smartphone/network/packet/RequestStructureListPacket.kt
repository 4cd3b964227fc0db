/*
 * Builds and reads the client request for the structure list, carrying nothing but a request id
 * that lets the reply be paired with this request.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/** 클라이언트 -> 서버: 구조물 목록을 요청한다. */
class RequestStructureListPacket(
    val requestId: Long
) : CobblemonSmartphoneNetworkPacket<RequestStructureListPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("request_structure_list")
        /**
         * Must mirror encode, reading exactly one var-long and nothing else.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): RequestStructureListPacket =
            RequestStructureListPacket(buffer.readVarLong())
    }
}
