/*
 * Builds and reads the client request for the species list. The packet carries only a request id,
 * written as a variable-length long, so the reply can be paired with this request.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 클라이언트 -> 서버: 포켓몬 종 목록을 요청한다.
 */
class RequestSpeciesListPacket(
    val requestId: Long
) : CobblemonSmartphoneNetworkPacket<RequestSpeciesListPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("request_species_list")
        /**
         * Reads the single var-long that encode wrote.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): RequestSpeciesListPacket =
            RequestSpeciesListPacket(buffer.readVarLong())
    }
}
